/*
 * Timeout-restart notice. It cancels the notification with id 0 when opened and returns toward the
 * main screen on OK; it applies no zero-rated styling.
 */
package com.talmelix.cityid.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D13_TimeoutRestart extends CityIdActivity implements View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		CityIdResponse response = null;
		switch (v.getId())
		{
			case R.id.btnOK:
				// For MainScreen, navigate only finishes this screen and starts nothing new.
				response = new CityIdResponse(MainScreen.class);
				break;
		}

		navigate(response);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
		
	    setContentView(R.layout.d13_timeout_restart);
	    layoutId = R.layout.d13_timeout_restart;
		
		findViewById(R.id.btnOK).setOnClickListener(this);
	}
}
