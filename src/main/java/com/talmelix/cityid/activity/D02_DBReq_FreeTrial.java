package com.talmelix.cityid.activity;

import android.os.Bundle;

/**
 * Base screen behaviour plus the zero-rated style; this screen wires no buttons.
 */
public class D02_DBReq_FreeTrial extends CityIdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.applyZeroRatedStyle();
	}

}
