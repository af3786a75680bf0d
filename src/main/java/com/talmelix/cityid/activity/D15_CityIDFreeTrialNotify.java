/*
 * Free-trial notification screen. Subscribe posts USER_SUBOPTIONS to the handset state and follows
 * its reply, and Continue Trial returns toward the main screen. The text shows the trial days and
 * a price, both read from the response in the intent.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D15_CityIDFreeTrialNotify extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {

		CityIdResponse response = null;
		switch (v.getId()) {
			case R.id.btnSubscribe:
				response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_SUBOPTIONS, this);
				break;
			case R.id.btnContinueTrial:
				response = new CityIdResponse(MainScreen.class);
				break;
		}

		navigate(response);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d15_cityid_ftnotify);
		layoutId = R.layout.d15_cityid_ftnotify;

		findViewById(R.id.btnSubscribe).setOnClickListener(this);
		findViewById(R.id.btnContinueTrial).setOnClickListener(this);

		CityIdResponse response = getResponse();
		String template = getString(R.string.dlg15_content);
		TextView text = (TextView)findViewById(R.id.text);

		// The price arrives in hundredths and is shown as a dollar double. For example, 299
		// becomes 2.99 and prints "$2.99", 250 prints "$2.5", and 0 stays 0.0 and prints "$0.0".
		double price = response.price;
		if (price != 0.0) {
			price = price / 100;
		}

		text.setText(String.format(template, response.days, "$" + price));
	}
}
