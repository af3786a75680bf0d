/*
 * A screen with two exits: OK returns to D55_RemoveCityID, and back opens the trial-expiry screen
 * with remindMeLater false and the current monthly price.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D59_TrialStopped extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onBackPressed() {
		CityIdResponse r = new CityIdResponse(D19_CityIDFreeTrialExpire.class);
		r.remindMeLater = false;
		r.price = CityIdApplication.getMonthlyPrice();		
		navigate(r);
	}

	@Override
	public void onClick(View v) {
		CityIdResponse r = null;
		switch(v.getId()) {
		// Only btnOk is matched; other ids leave r null for navigate.
		case R.id.btnOk:
			r = new CityIdResponse(D55_RemoveCityID.class);
		}
		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d59_trial_stopped);
		layoutId = R.layout.d59_trial_stopped;
		findViewById(R.id.btnOk).setOnClickListener(this);
	}
}
