/*
 * Finishes app removal for D61_RemovingCityID: on a message it sets progress to 50, disables the
 * package through PackageManager, sets progress to 100 and navigates to MainScreen.
 */
package com.talmelix.cityid.activity;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.talmelix.cityid.CityIdResponse;

final class RemovalHandler extends Handler {
	private D61_RemovingCityID host;
	RemovalHandler(D61_RemovingCityID host) {
		super();
		this.host = host;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The message content is ignored; any message runs the whole sequence.
		PackageManager pm = host.getPackageManager();
		host.progressBar.setProgress(50);
		pm.setApplicationEnabledSetting("com.talmelix.cityid",
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		host.progressBar.setProgress(100);
		host.navigate(new CityIdResponse(MainScreen.class));
	}
}
