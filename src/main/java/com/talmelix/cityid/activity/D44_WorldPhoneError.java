/*
 * An error screen with one OK button; pressing it posts USER_OK to the shared handset state and
 * navigates to the response that returns.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D44_WorldPhoneError extends CityIdActivity implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {
		CityIdResponse r = null;
		// Only btnOK is matched; any other id leaves r null, and that null is still handed to
		// navigate.
		switch (v.getId()) {
		case R.id.btnOK:
			r = CityIdApplication.getHandsetState().postActivityEvent(
					CityIdInput.USER_OK, this);
		}
		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d44_world_phone_error);
		// Kept in step with the layout passed to setContentView.
		layoutId = R.layout.d44_world_phone_error;

		findViewById(R.id.btnOK).setOnClickListener(this);
	}
}
