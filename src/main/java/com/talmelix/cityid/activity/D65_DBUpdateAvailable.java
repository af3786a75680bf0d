/*
 * Offers a database update: Download goes to D35_DBDownload and Cancel goes to D20_Landing. After
 * the buttons are wired, the base class's zero-rated style is applied.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D65_DBUpdateAvailable extends CityIdActivity implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {
		CityIdResponse r = null;
		// An unmatched id leaves r null, and navigate still receives it.
		switch (v.getId()) {
		case R.id.btnDownload:
			r = new CityIdResponse(D35_DBDownload.class);
			break;
		case R.id.btnCancel:
			r = new CityIdResponse(D20_Landing.class);
			break;
		}
		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d65_db_updateavailable);
		layoutId = R.layout.d65_db_updateavailable;

		findViewById(R.id.btnDownload).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		super.applyZeroRatedStyle();
	}
}
