package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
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
		switch (request.input) {

		case 26:
			response.activityClass = D20_Landing.class;
			break;

		case 19:
			response.pending = context.pendingAction;
			response.activityClass = D26_Lic_Waiting.class;
			break;

		case 2:

			context.retryDeadline = 0L;
			// Give up after too many retries
			if (context.retryCount >= CityIdDefines.MAX_LICENSE_RETRIES) {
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
		switch (eventId) {
		case 5:
		case 7:
		case 8:
		case 9:
		case 10:
		case 13:
		case 20:
		case 21:
		case 22:
		case 23:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 39:
		case 40:
			return true;
		}

		return false;
	}

}
