/*
 * A notice whose text is filled from the CityIdResponse it was started with; both the OK button
 * and back send the user to MainScreen.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D53_CityIDFreeTrialNotify_ATT extends CityIdActivity implements View.OnClickListener {
	
	@Override
	public void onBackPressed() {
		navigate(new CityIdResponse(MainScreen.class));		
	}

	@Override
	public void onClick(View v) {
		CityIdResponse r = null;
		switch(v.getId()) {
		case R.id.btnOK:
			r = new CityIdResponse(MainScreen.class);
			break;
		}
		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d53_att_cityid_ftnotify);
		layoutId = R.layout.d53_att_cityid_ftnotify;

	    findViewById(R.id.btnOK).setOnClickListener(this);
	    
		// getResponse supplies the days and price for dlg53_content, which receives the day count
		// first and the price text second.
		CityIdResponse r = getResponse();
		String s = getString(R.string.dlg53_content);
		TextView text = (TextView)findViewById(R.id.text);
		double price = r.price;
		// price is divided by 100 for display, so 499 shows as "$4.99" and 500 as "$5.0"; a price
		// of 0 skips the division and shows as "$0.0".
		if (price != 0) price = r.price/100.0;
		text.setText(String.format(s, r.days, "$"+price));
	}
}
