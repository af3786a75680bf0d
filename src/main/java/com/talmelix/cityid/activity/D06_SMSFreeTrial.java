/*
 * Free-trial SMS notice. On open it clears the admin SMS notification and shows the trial length
 * taken from the response passed in the intent. OK returns toward the main screen.
 */
package com.talmelix.cityid.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D06_SMSFreeTrial extends CityIdActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		
		CityIdResponse response = null;
		switch (v.getId())
		{
		case R.id.btnOK:
			// For a MainScreen target, navigate starts no activity and only finishes this screen.
			response = new CityIdResponse(MainScreen.class);
			break;
		}

		navigate(response);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(CityIdDefines.NOTIFICATION_ID_ADMIN_SMS);
		
		setContentView(R.layout.d06_sms_freetrial);
		layoutId = R.layout.d06_sms_freetrial;
		
		findViewById(R.id.btnOK).setOnClickListener(this);
		
		// getResponse reads the parcelable that the previous screen's navigate stored under extra
		// "1"; its days value fills the dlg06_content template.
		CityIdResponse response = getResponse();
		String template = getString(R.string.dlg06_content);
		TextView text = (TextView)findViewById(R.id.text);
		text.setText(String.format(template, response.days));
		
		super.applyZeroRatedStyle();
	}
}
