/*
 * A progress screen for removing the app. On first creation it calls requestLicense with the
 * handset state's sku, license and pending message ids. It publishes a RemovalHandler in the
 * static messageHandler, which disables the package and navigates to MainScreen when it gets a
 * message. Losing window focus also disables the package.
 */
package com.talmelix.cityid.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

public class D61_RemovingCityID extends CityIdActivity {
	ProgressBar progressBar;
	/**
	 * Static so code outside this activity can post to it; onCreate replaces it each time, so it
	 * refers to the newest instance.
	 */
	public static Handler messageHandler = null;

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returning a non-null object makes getLastNonConfigurationInstance non-null in the
		// recreated activity, which is how onCreate skips a second requestLicense after a
		// configuration change.
		return this;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Disable the application once the window loses focus
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus == false) {
			PackageManager pm = getPackageManager();
			pm.setApplicationEnabledSetting("com.talmelix.cityid",
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		}
	}

	@Override
	protected final void handleMessage(Message msg) {
		// arg2 is used directly as the progress value on the 0 to 100 scale that onCreate sets.
		progressBar.setProgress(msg.arg2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d61_removing_cityid);
		layoutId = R.layout.d61_removing_cityid;

		progressBar = ((ProgressBar) findViewById(R.id.progress));
		progressBar.setMax(100);
		progressBar.setProgress(25);

		messageHandler = new RemovalHandler(this);
		// only on first creation, not when recreated after a configuration change
		if (getLastNonConfigurationInstance() == null) {
			HandsetState h = CityIdApplication.getHandsetState();
			progressBar.setProgress(25);
			CityIdApplication.requestLicense(2, h.skuId,
					h.licenseId, h.pendingMessageId);
		}
		
	}
	
}
