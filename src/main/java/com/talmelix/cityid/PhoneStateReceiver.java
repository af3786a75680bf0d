/*
 * Reacts to phone-state broadcasts. On ringing with a known caller number it sets a shared app
 * flag and, when the feature is enabled, counts the call in the saved handset state. On the next
 * idle state, that flag starts NotifyService, whether the call was answered or missed. The flag is
 * cleared first, so one call starts the service only once.
 */
package com.talmelix.cityid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.talmelix.cityid.core.HandsetState;

public class PhoneStateReceiver extends BroadcastReceiver 
implements CityIdDefines, CityIdConfig {

	private static final String TAG= "PhoneStateReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (phoneState!=null) {
			if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				String incomingNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// Broadcasts without the number extra are ignored, so they neither set the flag
				// nor count the call.
				if (incomingNum!=null) {
					// Set a flag that we are coming out of a call
					CityIdApplication.setAppBoolean("INCOMING_CALL", true);
					
					// The following is used to implement call counter
					HandsetState cistate = CityIdApplication.getHandsetState();
					if(cistate != null && cistate.cityIdEnabled) {
						cistate.incomingCallCounter++;
						cistate.save();
					}
				}
			}
			
			else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				// was any incoming call registered before in this session?
				if (CityIdApplication.getAppBoolean("INCOMING_CALL")==true) {
					// reset flag
					CityIdApplication.setAppBoolean("INCOMING_CALL", false);
					
					// The call state may take a moment to fully settle to idle, so wait 500ms
					try {
						// This blocks the thread delivering the broadcast for the half second.
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					// kick-off the notifyService
					Intent servIntent = new Intent(context, NotifyService.class);
					context.startService(servIntent);
				}
			}
		}
	}
}
