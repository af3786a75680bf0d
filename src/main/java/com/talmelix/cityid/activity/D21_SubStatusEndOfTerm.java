/*
 * End-of-term subscription status screen. Renew posts USER_SUBOPTIONS and No posts USER_DECLINE to
 * the shared handset state. navigate then opens the screen it returns and finishes this one.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

public class D21_SubStatusEndOfTerm extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Stays null for other ids, so navigate does nothing.
		CityIdResponse response = null;

		HandsetState state = CityIdApplication.getHandsetState();

		switch (v.getId()) {
			case R.id.btnRenew:
				response = state.postActivityEvent(CityIdInput.USER_SUBOPTIONS, this);
				break;
			case R.id.btnNo:
				response = state.postActivityEvent(CityIdInput.USER_DECLINE, this);
				break;
		}

		navigate(response);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d21_sub_eot);
		layoutId = R.layout.d21_sub_eot;

		findViewById(R.id.btnRenew).setOnClickListener(this);
		findViewById(R.id.btnNo).setOnClickListener(this);
	}
}
