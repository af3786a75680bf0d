package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdBase;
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
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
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
      case 39:
      case 40:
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
      case 4:
        // stay in this state
        CityIdApplication.requestLicense(4,
          hs.skuId, hs.licenseId, 5201);
        hs.pendingAction = 1;
        hs.dirty = true;
        break;

      case 26:
        r.activityClass = D20_Landing.class;
        break;

      case 15:
        // State 7 with message 5152, replaced by 5159 when confirmed from D54_ConfirmRemoval.
        hs.pendingMessageId = 5152;
        hs.setState(7);
        hs.dirty = true;

        if (request.activity != null) {
          if (request.activity instanceof D33_UnsubscribeConfirm || request.activity instanceof D39_UnsubscribeOptions) {
            r.activityClass = D55_RemoveCityID.class;
          }

          if (request.activity instanceof D54_ConfirmRemoval) {
            r.activityClass = D61_RemovingCityID.class;
            hs.pendingMessageId = 5159;
          }
        } else {
          r.activityClass = MainScreen.class;
        }
        break;

      case 38:
        r.activityClass = D33_UnsubscribeConfirm.class;
        break;

      case 19:
        r.activityClass = D25_SubStatusSubscribed.class;
        // Unsubscribe is offered here. SubscribedState shows the same screen with it disallowed.
        r.allowUnsubscribe = true;
        break;

      case 16:
        hs.pendingMessageId = 5100;
        hs.setState(9);
        hs.dirty = true;
        // Moves to state 9 with message 5100. Here it opens landing, where SubscribePendingState opens
        // the main screen.
        r.activityClass = D20_Landing.class;
        break;

      default:
    }
    return 0;
  }

}
