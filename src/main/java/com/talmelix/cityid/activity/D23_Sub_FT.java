/*
 * Free-trial subscription status screen. Subscribe posts USER_SUBOPTIONS to the handset state, and
 * Continue Trial opens the landing screen directly. The text states the response's day count, with
 * the matching singular or plural word, and the price.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D23_Sub_FT extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		CityIdResponse response = null;
		
		switch (v.getId()) {
			case R.id.btnSubscribe:
				response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_SUBOPTIONS, this);
				break;
				
			case R.id.btnContinueTrial:
				response = new CityIdResponse(D20_Landing.class);
				break;
		}
		
		navigate(response);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d23_sub_ft);
		layoutId = R.layout.d23_sub_ft;

		findViewById(R.id.btnSubscribe).setOnClickListener(this);
		findViewById(R.id.btnContinueTrial).setOnClickListener(this);

		CityIdResponse response = getResponse();
		// The price comes in hundredths: 199 shows as "$1.99" and zero as "$0.0".
		double price = response.price;
		
		if (price != 0.0) {
			price = price / 100;
		}

		TextView text = (TextView)findViewById(R.id.text);
		// Any days value above 1 takes the plural string and anything else the singular, so 1
		// gives "day" and 3 gives "days".
		text.setText(String.format(
				getString(R.string.dlg23_content_1), 
				response.days, 
				response.days > 1 ? getString(R.string.days) : getString(R.string.day),
				"$" + price));
	}

}
