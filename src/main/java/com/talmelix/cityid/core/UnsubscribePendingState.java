/*
 * Keeps an unsubscribe license request (type 2) going while CityID is disabled. Entering resets
 * the retries and sends the request. Each CORE_WD_RETRY resends it with the stored id, or 5157 if
 * none is stored, until MAX_LICENSE_RETRIES, and then the handset moves to state 8. A USER_UNSUB
 * from D54 resends at once. Start, back, cancel, decline and ok inputs only pick screens, mostly
 * the free-trial-expiry screen with the monthly price.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D61_RemovingCityID;
import com.talmelix.cityid.activity.MainScreen;

public final class UnsubscribePendingState extends StateHandler {

	@Override
	final int onEnter(HandsetState context) {
		context.retryCount = 0;
		context.retryDeadline = 0L;
		// CityID is switched off as soon as the unsubscribe starts, before any answer to the
		// request.
		context.cityIdEnabled = false;
		context.pendingAction = 2;
		CityIdApplication.requestLicense(
				2, context.skuId,
				context.licenseId, context.pendingMessageId);
		return 0;
	}

	@Override
	public final int handleEvent(HandsetState context, RequestInfo request,
			CityIdResponse response) {
		switch (request.input) {

		case CityIdInput.APP_START:
			response.activityClass = D19_CityIDFreeTrialExpire.class;
			// APP_START and USER_CANCEL set remindMeLater to false, while USER_BACK leaves it as
			// passed in.
			response.remindMeLater = false;
			response.price = CityIdApplication.getMonthlyPrice();
			break;

		case CityIdInput.USER_BACK: {
			response.price = CityIdApplication.getMonthlyPrice();
			response.activityClass = D19_CityIDFreeTrialExpire.class;
		}
			break;

		case CityIdInput.USER_UNSUB:
			// Only a confirmation from D54_ConfirmRemoval reissues the request. Event 15 from any
			// other activity leaves the response unchanged.
			if (request.activity instanceof D54_ConfirmRemoval) {
				// A resend here does not change retryCount, so it does not bring the give-up point
				// closer.
				CityIdApplication.requestLicense(
						2,
						context.skuId, context.licenseId,
						context.pendingMessageId);
				response.activityClass = D61_RemovingCityID.class;
			}
			break;

		case CityIdInput.USER_CANCEL:
			response.activityClass = D19_CityIDFreeTrialExpire.class;
			response.remindMeLater = false;
			response.price = CityIdApplication.getMonthlyPrice();
			break;

		case CityIdInput.CORE_WD_RETRY:

			context.retryDeadline = 0L;
			// A zero id is replaced once with 5157, so every later retry in this state sends the
			// same id.
			if (context.pendingMessageId == 0) {
				context.pendingMessageId = 5157;
			}

			// Give up after too many retries
			if (context.retryCount >= CityIdDefines.MAX_LICENSE_RETRIES) {
				// Giving up changes only the state; pendingMessageId keeps the id that was being
				// retried.
				context.setState(8);
			} else {
				CityIdApplication.requestLicense(
						2,
						context.skuId, context.licenseId,
						context.pendingMessageId);
				context.retryCount++;
				context.pendingAction = 2;
			}
			// MainScreen opens in both branches.
			response.activityClass = MainScreen.class;
			context.dirty = true;
			break;

		case CityIdInput.USER_DECLINE:
			// Leaving the expiry screen leads to the removal prompt. Event 17 from anywhere else
			// returns to MainScreen.
			if (request.activity instanceof D19_CityIDFreeTrialExpire) {
				response.activityClass = D55_RemoveCityID.class;
			} else {
				response.activityClass = MainScreen.class;
			}
			break;

		case CityIdInput.USER_OK:
			response.activityClass = MainScreen.class;
			break;
		}
		return 0;
	}

	@Override
	final boolean isWaiting(int eventId) {
		// Unlike the other pending states, this list leaves out USER_CANCEL, USER_LATER, USER_OK,
		// USER_LOOKUP, USER_ABOUT and USER_BACK; handleEvent handles USER_BACK, USER_CANCEL and
		// USER_OK.
		switch (eventId) {
		case CityIdInput.ADMIN_FREE_SMS:
		case CityIdInput.ADMIN_SUB_SMS:
		case CityIdInput.ADMIN_UNSUB_SMS:
		case CityIdInput.ADMIN_UNSUBDELAY_SMS:
		case CityIdInput.ADMIN_VALIDATE_SMS:
		case CityIdInput.USER_SUB:
		case CityIdInput.DOWNLOAD_DB:
		case CityIdInput.SERVER_FREE_HTTP:
		case CityIdInput.SERVER_SUB_HTTP:
		case CityIdInput.SERVER_SUBTERM_HTTP:
		case CityIdInput.SERVER_UNSUB_HTTP:
		case CityIdInput.SERVER_DELAYUNSUB_HTTP:
		case CityIdInput.SERVER_SHUTDOWN_HTTP:
		case CityIdInput.USER_CANCEL_DB:
		case CityIdInput.USER_SUBOPTIONS:
			return true;
		}

		return false;
	}

	@Override
	final int onLeave(HandsetState context) {
		// Reset on leaving, so a later state starts with no retries counted.
		context.retryCount = 0;
		context.retryDeadline = 0L;
		return 0;
	}

}
