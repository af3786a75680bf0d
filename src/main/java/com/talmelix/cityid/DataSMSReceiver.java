/*
 * Handles an incoming data SMS by passing it to the inherited processIncomingSms. When the app
 * flag SMS_REENABLE_APP is set afterwards, it turns the launcher activity, the content provider,
 * the phone state receiver and the SMS receiver back on, then clears the flag so this happens only
 * once.
 */
package com.talmelix.cityid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DataSMSReceiver extends SMSReceiver {
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talmelix.cityid.SMSReceiver#onReceive(android.content.Context , android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Process the intent.
		processIncomingSms(context, intent);

		// If we should enable after this message, do it now
		if (CityIdApplication.getAppBoolean("SMS_REENABLE_APP")) {
			// Each component is set to enabled explicitly, and DONT_KILL_APP keeps the running
			// process alive while the settings change.
			PackageManager myPM = context.getPackageManager();
			myPM.setComponentEnabledSetting(new ComponentName("com.talmelix.cityid", "com.talmelix.cityid.activity.UserLaunch"),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			myPM.setComponentEnabledSetting(new ComponentName("com.talmelix.cityid", "com.talmelix.cityid.CityIdContentProvider"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			myPM.setComponentEnabledSetting(new ComponentName("com.talmelix.cityid", "com.talmelix.cityid.PhoneStateReceiver"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			myPM.setComponentEnabledSetting(new ComponentName("com.talmelix.cityid", "com.talmelix.cityid.SMSReceiver"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			// With the flag cleared after enabling, later messages go only through
			// processIncomingSms.
			CityIdApplication.setAppBoolean("SMS_REENABLE_APP", false);
		}
	}
}
