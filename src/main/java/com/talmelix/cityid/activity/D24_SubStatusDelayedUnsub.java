/*
 * Delayed-unsubscribe status screen. Renew posts USER_SUBOPTIONS to the handset state and follows
 * its reply, and No opens the landing screen directly. The text fills the days count from the
 * intent's response, together with the matching day or days word.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Status -> Delayed Unsubscribe.
 */
public class D24_SubStatusDelayedUnsub extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		CityIdResponse response = null;
		
		switch (v.getId()) {
			case R.id.btnRenew:
				response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_SUBOPTIONS, this);
				break;
			case R.id.btnNo:
				// navigate starts the landing screen and finishes this one.
				response = new CityIdResponse(D20_Landing.class);
				break;
		}
		
		navigate(response);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d24_sub_delay_unsub);
		layoutId = R.layout.d24_sub_delay_unsub;

		findViewById(R.id.btnRenew).setOnClickListener(this);
		findViewById(R.id.btnNo).setOnClickListener(this);

		// The response is the parcelable stored under extra "1" by the screen that navigated here.
		CityIdResponse response = getResponse();
		String template = getString(R.string.dlg24_content);
		TextView text = (TextView)findViewById(R.id.text);
		// The plural is used only above 1: 2 fills "days" and 1 fills "day".
		text.setText(String.format(template, response.days, response.days > 1 ? getString(R.string.days) : getString(R.string.day)));
	}
}
