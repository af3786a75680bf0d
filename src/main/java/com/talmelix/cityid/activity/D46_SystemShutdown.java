/*
 * A shutdown notice that shows the application's SHUTDOWN_MESSAGE string, or the bundled
 * dlg46_content text when that string is empty. It closes itself on OK through
 * ShutdownClickListener, or on back.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.talmelix.cityid.TalmelixBuild;
import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.R;

public class D46_SystemShutdown extends CityIdActivity {

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String s = CityIdApplication.getAppString("SHUTDOWN_MESSAGE");
		// Relies on getAppString returning a non-null string; only an empty one selects the
		// bundled text.
		if (s.length() <= 0) {
			s = getString(R.string.dlg46_content);
		}
		setContentView(R.layout.d46_system_shutdown);
		layoutId = R.layout.d46_system_shutdown;
		((TextView)findViewById(R.id.content)).setText(s);
		((Button)findViewById(R.id.btnOK)).setOnClickListener(
				new ShutdownClickListener(this));			
	}

	// Before SDK level 5 the back key does not reach onBackPressed()
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Below ECLAIR the switch takes case 0: a first back press (repeat count 0) goes to
		// onBackPressed and returns true, and any other key falls through into default and reaches
		// the superclass. On later levels only default runs.
		switch (TalmelixBuild.SDK < TalmelixBuild.ECLAIR ? 0 : 1) {
		case 0:
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				ret = true;
				onBackPressed();
				break;
			}
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
