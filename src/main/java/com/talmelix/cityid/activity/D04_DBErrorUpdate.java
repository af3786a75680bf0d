/*
 * Database update error screen. Retry Now opens the download screen directly, and Later posts
 * USER_LATER to the handset state and follows its reply. Unlike the request screen, it applies no
 * zero-rated styling.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D04_DBErrorUpdate extends CityIdActivity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// Stays null for any other view id, so navigate leaves this screen open.
		CityIdResponse response = null;
		
		switch(v.getId())
		{
		case R.id.btnLater:
			response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_LATER, this);
			break;
		case R.id.btnRetryNow:
			response = new CityIdResponse(D35_DBDownload.class);
			break;
		}
		
		navigate(response);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.d04_error_dbupdate);
    	layoutId = R.layout.d04_error_dbupdate;
    	
		findViewById(R.id.btnRetryNow).setOnClickListener(this);
		findViewById(R.id.btnLater).setOnClickListener(this);
	}

}
