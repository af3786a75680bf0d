/*
 * The removal entry screen: Remove opens the confirmation screen, and Exit opens the trial-expiry
 * screen with the reminder flag cleared and the current monthly price.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D55_RemoveCityID extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		CityIdResponse r = null;
		CityIdApplication.getHandsetState();
		switch(v.getId()) {
		case R.id.btnRemove:
			r = new CityIdResponse(D54_ConfirmRemoval.class);
			break;
		case R.id.btnExit:
			r = new CityIdResponse(D19_CityIDFreeTrialExpire.class);
			// This builds the same expiry response that D59_TrialStopped builds on back:
			// remindMeLater false and the price from getMonthlyPrice.
			r.remindMeLater = false;
			r.price = CityIdApplication.getMonthlyPrice();
			break;
		}
		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d55_remove_cityid);
		layoutId = R.layout.d55_remove_cityid;

		findViewById(R.id.btnRemove).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
	}
}
