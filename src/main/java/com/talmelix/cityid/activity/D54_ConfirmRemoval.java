/*
 * The last confirmation before removal. Confirm stores a pending message id in the shared
 * HandsetState, posts USER_UNSUB and navigates to the response that comes back. The Back button,
 * onBackPressed and the pre-ECLAIR back key all return to D55_RemoveCityID.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.TalmelixBuild;
import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

public class D54_ConfirmRemoval extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onBackPressed() {
		navigate (new CityIdResponse(D55_RemoveCityID.class));
	}

	@Override
	public void onClick(View v) {
		HandsetState h = CityIdApplication.getHandsetState();
		CityIdResponse r = null;
		switch(v.getId()) {
		case R.id.btnBack:
			r = new CityIdResponse(D55_RemoveCityID.class);
			break;
		case R.id.btnConfirm:
			// Set before posting, so the id is already in the shared state when USER_UNSUB is
			// handled; D61_RemovingCityID reads h.pendingMessageId from that state when it calls
			// requestLicense.
			h.pendingMessageId = 5159;
			r = h.postActivityEvent(CityIdInput.USER_UNSUB, this);
			break;
		}
		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d54_confirm_removal);
		layoutId = R.layout.d54_confirm_removal;
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
	}
	
	// Before SDK level 5 the back key does not reach onBackPressed()
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The same SDK split as in D46_SystemShutdown: below ECLAIR a non-repeated back press is
		// routed to onBackPressed, and everything else falls through to the superclass.
		switch (TalmelixBuild.SDK < TalmelixBuild.ECLAIR ? 0 : 1) {
		case 0:
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				ret = true;
				onBackPressed();
				break;
			}
		default:
			ret = super.onKeyDown(keyCode, event);
		}
	    return ret;
	}
}
