/*
 * Asks the user to confirm a network action: Yes navigates to D36_DBCheckUpdates and No returns to
 * D20_Landing.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D48_ConfirmNetworkAction extends CityIdActivity implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {
		CityIdResponse r = null;
		// Each button builds a new CityIdResponse naming the next activity class; an unmatched id
		// leaves r null for navigate.
		switch (v.getId()) {
		case R.id.btnYes:
			r = new CityIdResponse(D36_DBCheckUpdates.class);
			break;
		case R.id.btnNo:
			r = new CityIdResponse(D20_Landing.class);
			break;
		}

		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d48_confirm_network_action);
		layoutId = R.layout.d48_confirm_network_action;
		findViewById(R.id.btnYes).setOnClickListener(this);
		findViewById(R.id.btnNo).setOnClickListener(this);
	}
}
