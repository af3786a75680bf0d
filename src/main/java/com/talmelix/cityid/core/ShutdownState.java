package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D46_SystemShutdown;
import com.talmelix.cityid.activity.MainScreen;

/**
 * State that disables City ID. Its handlers only pick screens and never change state.
 */
public final class ShutdownState extends StateHandler {

	@Override
	final int onEnter(HandsetState state) {
		// Clear state so that we don't keep dead stuff around
		state.deferredTime = 0L;
		state.reminderTime = 0L;
		state.retryDeadline = 0L;
		state.pollTime = 0L;
		state.licenseExpiry = 0L;
		state.callCounterThreshold = 0;
		state.wakeOnCall = false;
		state.cityIdEnabled = false;
		return 0;
	}

	@Override
	public final int handleEvent(HandsetState context, RequestInfo request,
			CityIdResponse response) {

		// Unlisted events leave response.activityClass untouched.
		switch (request.input) {

		case 13:
		case 14:
		case 15:
		case 16:
		case 19:
		case 23:
		case 26:
		case 29:
		case 36:
		case 37:
		case 38:
		case 39:
			response.activityClass = D46_SystemShutdown.class;
			break;

		case 17:
		case 20:
		case 22:
		case 40:
			response.activityClass = MainScreen.class;
			break;

		}

		return 0;
	}

	@Override
	final boolean isWaiting(int eventId) {

		switch (eventId) {

		// Only event 6 counts as waiting in this state.
		case 6:
			return true;

		}

		return false;
	}

}
