/*
 * Database save error screen with a single OK button. OK posts USER_LATER to the handset state and
 * navigates to the screen it returns, which also finishes this one.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D05_DBErrorSave extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		
		CityIdResponse response = null;
		
		switch(v.getId())
		{
		case R.id.btnOK:
			response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_LATER, this);
			break;
		}
	
		// A click on any view other than OK leaves response null, which navigate ignores.
		navigate(response);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(R.layout.d05_error_dbsave);
    	layoutId = R.layout.d05_error_dbsave;
    	
		findViewById(R.id.btnOK).setOnClickListener(this);
	}
}
