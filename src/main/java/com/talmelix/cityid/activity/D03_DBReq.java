/*
 * Database request screen with two buttons. Later asks the shared handset state which screen comes
 * next, while Now goes straight to the download screen. Either result is passed to navigate, which
 * starts the target and finishes this screen.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D03_DBReq extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		
		// Stays null for any other view id, and navigate then does nothing.
		CityIdResponse response = null;
		switch (v.getId())
		{
		// Later posts event 21 and moves to whatever screen that returns.
		case R.id.btnLater:
			response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_LATER, this);
			break;
		case R.id.btnNow:
			// Now skips the handset state and opens D35_DBDownload directly.
			response = new CityIdResponse(D35_DBDownload.class);
			break;
		}
		
		navigate(response);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.d03_dbreq);
		layoutId = R.layout.d03_dbreq;
		
		// Listeners can only be attached after setContentView, because findViewById searches the
		// layout just loaded.
		findViewById(R.id.btnNow).setOnClickListener(this);
		findViewById(R.id.btnLater).setOnClickListener(this);
		
		super.applyZeroRatedStyle();
	}

}
