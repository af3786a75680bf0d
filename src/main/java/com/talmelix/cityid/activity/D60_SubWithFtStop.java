/*
 * Offers three choices, with text built from the day count and price in the starting
 * CityIdResponse. Back returns to landing. Subscribe Now posts USER_SUBOPTIONS to the shared
 * HandsetState. Stop Free Trial opens D58_ConfirmStopTrial and passes along the same day count.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.TalmelixBuild;
import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D60_SubWithFtStop extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		CityIdResponse r = null;
		switch(v.getId()) {
		case R.id.btnBack:
			r = new CityIdResponse(D20_Landing.class);
			break;
		case R.id.btnSubscribeNow:
			r = (CityIdApplication.getHandsetState())
					.postActivityEvent(CityIdInput.USER_SUBOPTIONS, this);
			break;
		case R.id.btnStopFreeTrial:
			r = new CityIdResponse(D58_ConfirmStopTrial.class);
			// The day count is copied from this screen's starting response because
			// D58_ConfirmStopTrial reads r.days in its onCreate to build its text.
			CityIdResponse orig = getResponse();
			r.days = orig.days;
			break;
		}
		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d60_sub_with_ft_stop);
		layoutId = R.layout.d60_sub_with_ft_stop;
		findViewById(R.id.btnSubscribeNow).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		// When the build's carrier code matches, ignoring case, the stop button is hidden and gets
		// no listener, so that choice cannot be made on such builds.
		if(TalmelixBuild.CAR.equalsIgnoreCase("att")){
			findViewById(R.id.btnStopFreeTrial).setVisibility(
					android.view.View.GONE);
		}
		else{
			findViewById(R.id.btnStopFreeTrial).setVisibility(
					android.view.View.VISIBLE);
			findViewById(R.id.btnStopFreeTrial).setOnClickListener(this);
		}

	    CityIdResponse r = getResponse();
		double price = r.price;
		// Divided by 100 for display as in D53: 999 shows as "$9.99", and zero stays "$0.0".
		if (price != 0) price = r.price/100.0;
		String subject;
	    TextView text = (TextView)findViewById(R.id.text);
	    if (r.days > 1) {
		    subject = getString(R.string.days);
	    } else {
	    	subject = getString(R.string.day);
	    }
	    // The format arguments are, in order, the day count, the day or days word, and the price
	    // text.
	    String s = String.format(getString(R.string.dlg60_content), r.days, subject, "$"+price);
	    text.setText(s);
		
	}
}
