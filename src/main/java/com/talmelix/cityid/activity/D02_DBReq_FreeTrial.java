/*
 * Shows the free-trial database request screen with zero-rated styling; it sets no click handlers,
 * so the inherited back handling is the only way out.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;

import com.talmelix.cityid.R;

public class D02_DBReq_FreeTrial extends CityIdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.d02_dbreq_freetrial);
		layoutId = R.layout.d02_dbreq_freetrial;
		
		super.applyZeroRatedStyle();
	}

}
