/*
 * Handles an active subscription. Entry enables CityID and enables user launch, and it schedules
 * pollTime POLL_STATE_INTERVAL seconds ahead only when no poll time is set. The license-expiry and
 * poll watchdog events both send request kind 4 with message 5201 and set pendingAction to 1,
 * without changing state. A server unsubscribe notice clears the expiry and moves the handset to
 * state 6 without choosing an activity.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D21_SubStatusEndOfTerm;
import com.talmelix.cityid.activity.D25_SubStatusSubscribed;
import com.talmelix.cityid.activity.MainScreen;

import java.util.Calendar;

public final class SubscribedState extends StateHandler {

  /**
   * SERVER_UNSUB_HTTP is handled below but is not in this list, although every other handler's
   * list includes it.
   */
  @Override
  final boolean isWaiting(int eventId) {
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
      case CityIdInput.SERVER_DELAYUNSUB_HTTP:
      case CityIdInput.SERVER_SHUTDOWN_HTTP:
      case CityIdInput.USER_CANCEL_DB:
      case CityIdInput.USER_ABOUT:
        return true;
      default:
        return false;
    }
  }

  @Override
  final int onEnter(HandsetState hs) {
    hs.cityIdEnabled = true;
    // A positive poll time is kept, so entering this state again does not push the next poll
    // further out.
    if (hs.pollTime <= 0L) {
      // two weeks from now
      hs.pollTime = Calendar.getInstance().getTimeInMillis() / 1000 + CityIdDefines.POLL_STATE_INTERVAL;
    }
    CityIdApplication.enableUserLaunch();
    return 0;
  }

  @Override
  final int onLeave(HandsetState hs) {
    return 0;
  }

  @Override
  public final int handleEvent(HandsetState hs, RequestInfo request, CityIdResponse r) {

    switch (request.input) {
      case CityIdInput.USER_STATUS: // r.allowUnsubscribe
        r.activityClass = D25_SubStatusSubscribed.class;
        // The status screen is always told that unsubscribing is not allowed from this state.
        r.allowUnsubscribe = false;
        break;

      case CityIdInput.SERVER_UNSUB_HTTP:
        hs.licenseExpiry = 0L;
        hs.setState(6);
        hs.dirty = true;
        break;

      case CityIdInput.APP_START:
        r.activityClass = D20_Landing.class;
        break;

      case CityIdInput.CORE_WD_LICENSE_EXPIRE:
      case CityIdInput.CORE_WD_POLL:
        CityIdApplication.requestLicense(4,
          hs.skuId, hs.licenseId, 5201);
        hs.pendingAction = 1;
        hs.dirty = true;

        r.activityClass = MainScreen.class;
        break;

      case CityIdInput.USER_BACK:
        // Back from any screen goes to the end-of-term status screen, not the landing screen.
        r.activityClass = D21_SubStatusEndOfTerm.class;
        break;

      default:
        break;
    }
    return 0;
  }

}
