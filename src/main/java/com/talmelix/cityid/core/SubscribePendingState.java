/*
 * Drives the subscribe request. Entering resets the retry counters, sends license request 1 and
 * enables user launch. Each CORE_WD_RETRY resends the request until MAX_LICENSE_RETRIES, after
 * which the handset goes to state 7. Unsubscribe and delayed-unsubscribe inputs set the pending
 * message first and then move straight to states 7 and 9. Status, start and options inputs only
 * choose the next screen, and onLeave clears the counters.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdBase;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D14_TimeoutDisable;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D26_Lic_Waiting;
import com.talmelix.cityid.activity.D33_UnsubscribeConfirm;
import com.talmelix.cityid.activity.D39_UnsubscribeOptions;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D61_RemovingCityID;
import com.talmelix.cityid.activity.MainScreen;

/**
 * Subscribe in progress. Entering sends license request 1 at once and marks action 1 pending.
 */
public final class SubscribePendingState extends StateHandler implements CityIdBase {

  @Override
  final boolean isWaiting(int eventId) {
    // Returns true for these events and false for all others, such as USER_SUB, USER_CANCEL and
    // USER_SUBOPTIONS, which the delayed-unsubscribe state does list.
    switch (eventId) {
      case CityIdInput.ADMIN_FREE_SMS:
      case CityIdInput.ADMIN_SUB_SMS:
      case CityIdInput.ADMIN_UNSUB_SMS:
      case CityIdInput.ADMIN_UNSUBDELAY_SMS:
      case CityIdInput.ADMIN_VALIDATE_SMS:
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
      case CityIdInput.USER_ABOUT:
      case CityIdInput.USER_BACK:
        return true;
      default:
        return false;
    }
  }

  @Override
  final int onEnter(HandsetState hs) {
    hs.retryCount = 0;
    hs.retryDeadline = 0L;
    hs.cityIdEnabled = true;
    hs.pendingAction = 1;
    // Sent with whatever pendingMessageId is stored on entry, which may be 0; only a later retry
    // falls back to 5057.
    CityIdApplication.requestLicense(1,
      hs.skuId, hs.licenseId, hs.pendingMessageId);
    CityIdApplication.enableUserLaunch();
    return 0;
  }

  @Override
  final int onLeave(HandsetState hs) {
    // Reset on leaving, so the next state finds no count or deadline left over from this one.
    hs.retryCount = 0;
    hs.retryDeadline = 0L;
    return 0;
  }

  @Override
  public final int handleEvent(HandsetState hs, RequestInfo request, CityIdResponse r) {

    switch (request.input) {
      case CityIdInput.CORE_WD_RETRY: {

        hs.retryDeadline = 0L;
        // Falls back to 5057 only when no message is pending. The value is then reused by every
        // resend.
        if (hs.pendingMessageId == 0) {
          hs.pendingMessageId = 5057;
        }
        // retryCount starts at 0 on entry, so input 2 resends 31 times (counts 0 to 30). The 32nd
        // input 2 gives up: state 7, message 5156, timeout screen.
        if (hs.retryCount >= CityIdDefines.MAX_LICENSE_RETRIES) {
          hs.pendingMessageId = 5156;
          hs.setState(7);
          // dirty is set again after the if, so both branches end with it true.
          hs.dirty = true;
          r.activityClass = D14_TimeoutDisable.class;
        } else {
          CityIdApplication.requestLicense(1,
            hs.skuId, hs.licenseId, hs.pendingMessageId);
          // Raised only after a send, so the count equals the number of resends made in this
          // state.
          hs.retryCount++;
          hs.pendingAction = 1;
          r.activityClass = MainScreen.class;
        }
        hs.dirty = true;
        break;

      }
      case CityIdInput.USER_UNSUB: {

        // The message and the state change happen whatever the activity is; only the choice of
        // screen depends on it.
        hs.pendingMessageId = 5152;
        hs.setState(7);
        hs.dirty = true;
        // The D54 check runs after the D33/D39 check. Any other non-null activity leaves
        // activityClass unset, yet the state still becomes 7.
        if (request.activity != null) {
          if (request.activity instanceof D33_UnsubscribeConfirm || request.activity instanceof D39_UnsubscribeOptions) {
            r.activityClass = D55_RemoveCityID.class;
          }

          // Unlike in SubscribedNoExpiryState, a confirmation from D54 keeps message 5152 here.
          if (request.activity instanceof D54_ConfirmRemoval) {
            r.activityClass = D61_RemovingCityID.class;
          }

        } else {
          r.activityClass = MainScreen.class;
        }
        break;

      }
      case CityIdInput.USER_DELAYUNSUB: {

        // Delayed unsubscribe stores message 5100 before moving to state 9.
        hs.pendingMessageId = 5100;
        hs.setState(9);
        hs.dirty = true;
        r.activityClass = MainScreen.class;
        break;

      }
      case CityIdInput.USER_STATUS: {

        // Reports which action is pending so the waiting screen can show it.
        r.pending = hs.pendingAction;
        r.activityClass = D26_Lic_Waiting.class;
        break;

      }
      case CityIdInput.APP_START: {

        r.activityClass = D20_Landing.class;
        break;

      }
      case CityIdInput.USER_UNSUBOPTIONS: {

        // Only picks the confirmation screen; the state and the message are unchanged.
        r.activityClass = D33_UnsubscribeConfirm.class;
        break;

      }
    }

    return 0;
  }

}
