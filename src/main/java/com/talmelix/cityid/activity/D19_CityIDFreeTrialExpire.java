/*
 * Free-trial expiry screen that asks whether to subscribe, decline or be reminded later. Each
 * button posts an event to the shared handset state and navigates to the screen it returns. The
 * price, and whether Remind Me Later is visible, come from the response in the intent. Back is
 * special-cased by stateId, and older platforms route the back key to it by hand.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.TalmelixBuild;
import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

public class D19_CityIDFreeTrialExpire extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onBackPressed() {
		// When stateId is 8 or 7, back only closes to the main screen and posts no event.
		if (CityIdApplication.getHandsetState().stateId == 8
				|| CityIdApplication.getHandsetState().stateId == 7) {
			// navigate with a MainScreen target starts nothing and only finishes this screen.
			CityIdResponse r = new CityIdResponse();
			r.activityClass = MainScreen.class;

			navigate(r);
		} else {
			// In other states, back posts 18 when remind-later applies and 17 when it does not; it
			// starts from the flag carried by the response.
			boolean remindMeLater = getResponse().remindMeLater;

			// Forced to remind-later for a user-launched screen in stateId 2 with fewer than 10
			// expire notifications.
			if (CityIdApplication.getHandsetState().userLaunched
					&& CityIdApplication.getHandsetState().stateId == 2
					&& CityIdApplication.getHandsetState().expireNotifications < 10)
				remindMeLater = true;

			navigate(CityIdApplication.getHandsetState().postActivityEvent(
					remindMeLater ? 18 : 17, this));
		}
	}

	@Override
	public void onClick(View v) {
		CityIdResponse response = null;

		HandsetState state = CityIdApplication.getHandsetState();

		switch (v.getId()) {
			case R.id.btnYes:
				response = state.postActivityEvent(CityIdInput.USER_SUBOPTIONS, this);
				break;
			case R.id.btnNo:
				response = state.postActivityEvent(CityIdInput.USER_DECLINE, this);
				break;
			case R.id.btnRemindMeLater:
				response = state.postActivityEvent(CityIdInput.USER_REMIND, this);
				break;
		}

		navigate(response);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d19_cityid_ftexpire);
		layoutId = R.layout.d19_cityid_ftexpire;

		CityIdResponse response = getResponse();
		String template = getString(R.string.dlg19_content);
		TextView text = (TextView)findViewById(R.id.text);

		// Converts hundredths to dollars. For example, 499 becomes 4.99 and fills the template as
		// "$4.99", while zero prints "$0.0".
		double price = response.price;

		if (price != 0.0) {
			price = price / 100;
		}

		text.setText(String.format(template, "$" + price));

		// The button is only ever made visible here, never hidden, so its default visibility comes
		// from the layout.
		Button remindMeLater = (Button) findViewById(R.id.btnRemindMeLater);
		if (response.remindMeLater) {
			remindMeLater.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.btnYes).setOnClickListener(this);
		findViewById(R.id.btnNo).setOnClickListener(this);
		// The listener is attached even when the button is not shown.
		findViewById(R.id.btnRemindMeLater).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(TalmelixBuild.SDK < TalmelixBuild.ECLAIR) {
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					// Repeat count 0 means a held back key triggers one back action rather than
					// one per auto-repeat.
					if (event.getRepeatCount() == 0) {
						onBackPressed();
						return true;
					}
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
