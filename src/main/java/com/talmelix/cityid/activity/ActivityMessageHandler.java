/*
 * Passes Handler messages to its activity: a message with what 0 carries a CityIdResponse and
 * makes the activity navigate, and all other messages go to the activity's own handleMessage.
 */
package com.talmelix.cityid.activity;

import android.os.Handler;
import android.os.Message;

import com.talmelix.cityid.CityIdResponse;

final class ActivityMessageHandler extends Handler {
	private CityIdActivity activity;
	ActivityMessageHandler(CityIdActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// If the cast or navigate throws, the exception is discarded and the message falls through
		// to activity.handleMessage.
		try {
			if (msg.what == 0) {
				CityIdResponse r = (CityIdResponse) msg.obj;
				activity.navigate(r);
				return;
			}
		} catch (Exception ex) {
		}
		activity.handleMessage(msg);
	}
}
