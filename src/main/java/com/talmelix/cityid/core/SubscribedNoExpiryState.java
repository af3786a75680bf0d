/*
 * Handles the subscribed state without an expiry date. Entering keeps CityID enabled, arms a poll
 * time when it is negative, clears licenseExpiry and enables user launch. Each CORE_WD_POLL sends
 * license request 4 with message 5201 and keeps the state. Unsubscribe moves to state 7 and
 * delayed unsubscribe to state 9; status and options inputs only choose screens.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdBase;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D25_SubStatusSubscribed;
import com.talmelix.cityid.activity.D33_UnsubscribeConfirm;
import com.talmelix.cityid.activity.D39_UnsubscribeOptions;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D61_RemovingCityID;
import com.talmelix.cityid.activity.MainScreen;

import java.util.Calendar;

/**
 * Subscribed with no expiry date. Entering keeps CityID enabled, clears licenseExpiry and enables user
 * launch.
 */
public final class SubscribedNoExpiryState extends StateHandler implements CityIdBase {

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
    hs.cityIdEnabled = true;
    // Re-armed only when negative. 0, which onLeave stores, is kept as 0, unlike SubscribedState,
    // which re-arms on <= 0. 14 × 86,400 = 1,209,600 s.
    if (hs.pollTime < 0L) {
      // two weeks from now
      hs.pollTime = Calendar.getInstance().getTimeInMillis() / 1000 + CityIdDefines.POLL_STATE_INTERVAL;
    }
    // Cleared on every entry, so an expiry from a previous state never survives here.
    hs.licenseExpiry = 0L;
    CityIdApplication.enableUserLaunch();
    return 0;
  }

  @Override
  final int onLeave(HandsetState hs) {
    hs.pollTime = 0L;
    return 0;
  }

  @Override
  public final int handleEvent(HandsetState hs, RequestInfo request, CityIdResponse r) {
    switch (request.input) {
      case CityIdInput.CORE_WD_POLL:
        // stay in this state
        CityIdApplication.requestLicense(4,
          hs.skuId, hs.licenseId, 5201);
        // The poll sends the fixed id 5201, not pendingMessageId, and leaves activityClass as it
        // was passed.
        hs.pendingAction = 1;
        hs.dirty = true;
        break;

      case CityIdInput.APP_START:
        r.activityClass = D20_Landing.class;
        break;

      case CityIdInput.USER_UNSUB:
        // State 7 with message 5152, replaced by 5159 when confirmed from D54_ConfirmRemoval.
        hs.pendingMessageId = 5152;
        hs.setState(7);
        hs.dirty = true;

        if (request.activity != null) {
          // The two checks are independent: D33 or D39 gives D55, D54 gives D61 with message 5159,
          // and any other activity sets no screen.
          if (request.activity instanceof D33_UnsubscribeConfirm || request.activity instanceof D39_UnsubscribeOptions) {
            r.activityClass = D55_RemoveCityID.class;
          }

          if (request.activity instanceof D54_ConfirmRemoval) {
            r.activityClass = D61_RemovingCityID.class;
            hs.pendingMessageId = 5159;
          }
        } else {
          // When no activity is given, MainScreen opens.
          r.activityClass = MainScreen.class;
        }
        break;

      case CityIdInput.USER_UNSUBOPTIONS:
        // Only opens the confirmation screen; the state and the message are unchanged.
        r.activityClass = D33_UnsubscribeConfirm.class;
        break;

      case CityIdInput.USER_STATUS:
        r.activityClass = D25_SubStatusSubscribed.class;
        // Unsubscribe is offered here. SubscribedState shows the same screen with it disallowed.
        r.allowUnsubscribe = true;
        break;

      case CityIdInput.USER_DELAYUNSUB:
        hs.pendingMessageId = 5100;
        hs.setState(9);
        hs.dirty = true;
        // Moves to state 9 with message 5100. Here it opens landing, where SubscribePendingState opens
        // the main screen.
        r.activityClass = D20_Landing.class;
        break;

      // Other inputs leave both the state and the response untouched.
      default:
    }
    return 0;
  }

}
