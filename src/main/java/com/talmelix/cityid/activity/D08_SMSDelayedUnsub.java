/*
 * Delayed-unsubscribe SMS notice. On open it clears the admin SMS notification and shows its fixed
 * layout with zero-rated styling; OK finishes toward the main screen.
 */
package com.talmelix.cityid.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D08_SMSDelayedUnsub extends CityIdActivity implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		CityIdResponse response = null;
		switch (v.getId())
		{
			case R.id.btnOK:
				// With MainScreen as the target, navigate starts nothing and just finishes this
				// screen.
				response = new CityIdResponse(MainScreen.class);
				break;
		}

		navigate(response);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(CityIdDefines.NOTIFICATION_ID_ADMIN_SMS);
		
	    setContentView(R.layout.d08_sms_delayunsub);
	    layoutId = R.layout.d08_sms_delayunsub;
		
		findViewById(R.id.btnOK).setOnClickListener(this);
		
		super.applyZeroRatedStyle();
	}
}
