package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D21_SubStatusEndOfTerm;
import com.talmelix.cityid.activity.D25_SubStatusSubscribed;
import com.talmelix.cityid.activity.MainScreen;

import java.util.Calendar;

/**
 * Subscribed. Entering keeps CityID enabled, arms the poll time and enables user launch.
 */
public final class SubscribedState extends StateHandler {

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
      case 34:
      case 35:
      case 36:
      case 39:
        return true;
      default:
        return false;
    }
  }

  @Override
  final int onEnter(HandsetState hs) {
    hs.cityIdEnabled = true;
    // A poll time already set is kept. 0 or negative re-arms it to two weeks (1,209,600 s) from
    // now.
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
      case 19: // r.allowUnsubscribe
        r.activityClass = D25_SubStatusSubscribed.class;
        r.allowUnsubscribe = false;
        break;

      // Clears expiry and moves to state 6 without choosing a screen.
      case 33:
        hs.licenseExpiry = 0L;
        hs.setState(6);
        hs.dirty = true;
        break;

      case 26:
        r.activityClass = D20_Landing.class;
        break;

      // Inputs 3 and 4 both send request 4 with message 5201 and mark action 1 pending.
      case 3:
      case 4:
        CityIdApplication.requestLicense(4,
          hs.skuId, hs.licenseId, 5201);
        hs.pendingAction = 1;
        hs.dirty = true;

        r.activityClass = MainScreen.class;
        break;

      case 40:
        r.activityClass = D21_SubStatusEndOfTerm.class;
        break;

      default:
        break;
    }
    return 0;
  }

}
