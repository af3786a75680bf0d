/*
 * State handler that keeps a type-5 license request going. Entering resets the retry counters and
 * sends the request. Each CORE_WD_RETRY resends it with message 5100 until MAX_LICENSE_RETRIES is
 * reached, and then the handset moves to state 7 with message 5156. APP_START and USER_STATUS only
 * pick screens, and isWaiting lists the events for which it returns true.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D26_Lic_Waiting;
import com.talmelix.cityid.activity.MainScreen;

public final class DelayedUnsubPendingState extends StateHandler {

	/**
	 * Sends the first license request with whatever pendingMessageId is stored. Event 19 shows
	 * that waiting screen with pendingAction 2.
	 */
	@Override
	final int onEnter(HandsetState context) {
		// The counters start from zero on each entry, so retries from earlier states never carry
		// over.
		context.retryCount = 0;
		context.retryDeadline = 0L;
		context.cityIdEnabled = true;
		context.pendingAction = 2;
		CityIdApplication.requestLicense(
				5, context.skuId,
				context.licenseId, context.pendingMessageId);
		return 0;
	}

	@Override
	final int onLeave(HandsetState context) {
		return 0;
	}

	@Override
	public final int handleEvent(HandsetState context, RequestInfo request,
			CityIdResponse response) {
		// Inputs that are not listed fall through and leave the response as the caller passed it.
		switch (request.input) {

		case CityIdInput.APP_START:
			response.activityClass = D20_Landing.class;
			break;

		case CityIdInput.USER_STATUS:
			response.pending = context.pendingAction;
			response.activityClass = D26_Lic_Waiting.class;
			break;

		case CityIdInput.CORE_WD_RETRY:

			context.retryDeadline = 0L;
			// Give up after too many retries
			if (context.retryCount >= CityIdDefines.MAX_LICENSE_RETRIES) {
				// Example: once retryCount has reached MAX_LICENSE_RETRIES, no request is sent;
				// the id becomes 5156, the state becomes 7 and MainScreen opens.
				context.pendingMessageId = 5156;
				context.setState(7);
				context.dirty = true;
				response.activityClass = MainScreen.class;
			} else {
				// Every retry reuses message id 5100, replacing the value used for the initial
				// request.
				context.pendingMessageId = 5100;
				CityIdApplication.requestLicense(
						5, context.skuId,
						context.licenseId, context.pendingMessageId);
				// The count is raised after sending, so the first retry runs with retryCount 0.
				context.retryCount++;
				context.pendingAction = 2;
				response.activityClass = MainScreen.class;
				context.dirty = true;
			}
			break;

		}

		return 0;
	}

	@Override
	final boolean isWaiting(int eventId) {
		// Unlike the list in SubscribePendingState, this one also includes USER_SUB, USER_CANCEL
		// and USER_SUBOPTIONS.
		switch (eventId) {
		case CityIdInput.ADMIN_FREE_SMS:
		case CityIdInput.ADMIN_SUB_SMS:
		case CityIdInput.ADMIN_UNSUB_SMS:
		case CityIdInput.ADMIN_UNSUBDELAY_SMS:
		case CityIdInput.ADMIN_VALIDATE_SMS:
		case CityIdInput.USER_SUB:
		case CityIdInput.USER_CANCEL:
		case CityIdInput.USER_LATER:
		case CityIdInput.USER_OK:
		case CityIdInput.USER_LOOKUP:
		case CityIdInput.DOWNLOAD_DB:
		case CityIdInput.SERVER_FREE_HTTP:
		case CityIdInput.SERVER_SUB_HTTP:
		case CityIdInput.SERVER_SUBTERM_HTTP:
		case CityIdInput.SERVER_UNSUB_HTTP:
		case CityIdInput.SERVER_DELAYUNSUB_HTTP:
		case CityIdInput.SERVER_SHUTDOWN_HTTP:
		case CityIdInput.USER_CANCEL_DB:
		case CityIdInput.USER_SUBOPTIONS:
		case CityIdInput.USER_ABOUT:
		case CityIdInput.USER_BACK:
			return true;
		}

		return false;
	}

}
