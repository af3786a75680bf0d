/*
 * A confirmation step that shows the day count carried by its starting CityIdResponse. Back posts
 * USER_BACK. Confirm stores a pending message id and posts USER_UNSUB. Both go through the shared
 * HandsetState, and the screen navigates to the response it returns.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

public class D58_ConfirmStopTrial extends CityIdActivity implements View.OnClickListener {
	
	@Override
	public void onClick(View v) {
		HandsetState h = CityIdApplication.getHandsetState();
		CityIdResponse r = null;

		switch(v.getId()) {
			
		case R.id.btnBack:
			r = h.postActivityEvent(CityIdInput.USER_BACK, this);
			break;
		
		case R.id.btnConfirm:
			// Set before posting so the id is in the shared state when USER_UNSUB is handled;
			// D54_ConfirmRemoval sets a different id before the same event.
			h.pendingMessageId = 5158;
			r = h.postActivityEvent(CityIdInput.USER_UNSUB, this);
			break;
		}
		navigate(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d58_confirm_stop_trial);
		layoutId = R.layout.d58_confirm_stop_trial;
	    findViewById(R.id.btnBack).setOnClickListener(this);
	    findViewById(R.id.btnConfirm).setOnClickListener(this);

	    CityIdResponse r = getResponse();
	    String subject;
	    TextView text = (TextView)findViewById(R.id.text);
	    // The word is chosen by count: more than one day uses the days string and 1 or less uses
	    // day, so 3 is formatted as 3 with the days text.
	    if (r.days > 1) {
		    subject = getString(R.string.days);
	    } else {
	    	subject = getString(R.string.day);
	    }
	    String s = String.format(getString(R.string.dlg58_content), r.days, subject);
	    text.setText(s);

	    super.applyZeroRatedStyle();
	}
}
