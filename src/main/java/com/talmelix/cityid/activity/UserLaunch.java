/*
 * An entry activity that posts APP_START to the shared HandsetState and navigates to the returned
 * screen; with no handset state it finishes at once.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdBase;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.core.HandsetState;

public class UserLaunch extends CityIdActivity implements CityIdBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HandsetState h = CityIdApplication.getHandsetState();
		// Set to 1 rather than to a layout resource, since no content view is set here.
		layoutId = 1;
		if (h != null) {
			CityIdResponse r = h.postActivityEvent(CityIdInput.APP_START, this);
			// A null response leaves this activity open without navigating.
			if (r != null) {
				navigate(r);
			}
		} else {
			finish();
		}
	}
}
