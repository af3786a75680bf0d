/*
 * Handles events while the system is shut down. On entry it zeroes the timers, counters and flags
 * on the shared HandsetState. Listed user and app inputs are sent to the shutdown screen, and
 * cancel-like inputs return to the main screen. ADMIN_FREEMKTG_SMS is the only event it reports as
 * waited for.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D46_SystemShutdown;
import com.talmelix.cityid.activity.MainScreen;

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
		// Clearing this flag turns the feature off while the shutdown state is current.
		state.cityIdEnabled = false;
		return 0;
	}

	@Override
	public final int handleEvent(HandsetState context, RequestInfo request,
			CityIdResponse response) {

		// Inputs not listed here leave response.activityClass unchanged; the method returns 0 in
		// every case.
		switch (request.input) {

		case CityIdInput.USER_SUB:
		case CityIdInput.USER_SUBTERM:
		case CityIdInput.USER_UNSUB:
		case CityIdInput.USER_DELAYUNSUB:
		case CityIdInput.USER_STATUS:
		case CityIdInput.USER_LOOKUP:
		case CityIdInput.APP_START:
		case CityIdInput.DOWNLOAD_DB:
		case CityIdInput.USER_CANCEL_DB:
		case CityIdInput.USER_SUBOPTIONS:
		case CityIdInput.USER_UNSUBOPTIONS:
		case CityIdInput.USER_ABOUT:
			response.activityClass = D46_SystemShutdown.class;
			break;

		case CityIdInput.USER_DECLINE:
		case CityIdInput.USER_CANCEL:
		case CityIdInput.USER_OK:
		case CityIdInput.USER_BACK:
			response.activityClass = MainScreen.class;
			break;

		}

		return 0;
	}

	@Override
	final boolean isWaiting(int eventId) {

		// Every event id except ADMIN_FREEMKTG_SMS gives false.
		switch (eventId) {

		case CityIdInput.ADMIN_FREEMKTG_SMS:
			return true;

		}

		return false;
	}

}
