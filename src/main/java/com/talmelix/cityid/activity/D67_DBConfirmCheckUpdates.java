/*
 * Asks before checking for updates: Confirm opens D36_DBCheckUpdates and Cancel returns to
 * D20_Landing, the same routing as D66_DBErrorCheckUpdate, with the zero-rated style applied last.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D67_DBConfirmCheckUpdates extends CityIdActivity implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {
		CityIdResponse r = null;
		// Other ids leave r null for navigate.
		switch (v.getId()) {
		case R.id.btnCancel:
			r = new CityIdResponse(D20_Landing.class);
			break;
		case R.id.btnConfirm:
			r = new CityIdResponse(D36_DBCheckUpdates.class);
			break;
		}
		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d67_db_confirmcheckupdates);
		layoutId = R.layout.d67_db_confirmcheckupdates;
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		super.applyZeroRatedStyle();
	}
}
