/*
 * Subscription SMS notice. On open it clears the admin SMS notification, sets the fixed dlg07 text
 * and applies zero-rated styling; OK finishes toward the main screen.
 */
package com.talmelix.cityid.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D07_SMSSubscribe extends CityIdActivity implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		CityIdResponse response = null;
		switch (v.getId())
		{
			case R.id.btnOK:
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
		
		setContentView(R.layout.d07_sms_subscribe);
		layoutId = R.layout.d07_sms_subscribe;
		
		findViewById(R.id.btnOK).setOnClickListener(this);
		((TextView)findViewById(R.id.text)).setText(getString(R.string.dlg07_content));
		
		// This runs after the text is set, so any asterisk it strips comes from the dlg07_content
		// string just assigned.
		super.applyZeroRatedStyle();
	}
}
