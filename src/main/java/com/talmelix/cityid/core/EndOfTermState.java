package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D21_SubStatusEndOfTerm;
import com.talmelix.cityid.activity.MainScreen;

/**
 * End of term. Entering disables CityID and sets wakeOnCall, and leaving clears wakeOnCall.
 */
public final class EndOfTermState extends StateHandler {

  @Override
  final boolean isWaiting(int eventId) {
    switch (eventId) {
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 13:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 37:
        return true;
      default:
        return false;
    }
  }

  @Override
  final int onEnter(HandsetState hs) {
    hs.cityIdEnabled = false;
    hs.wakeOnCall = true;
    return 0;
  }

  @Override
  final int onLeave(HandsetState hs) {
    hs.wakeOnCall = false;
    return 0;
  }

  @Override
  public final int handleEvent(HandsetState hs, RequestInfo request, CityIdResponse r) {

    switch (request.input) {
      case 1:
        r.activityClass = D21_SubStatusEndOfTerm.class;
        break;

      case 20:
      case 40:
        r.activityClass = MainScreen.class;
        break;

      // Moves to state 7 with message 5154.
      case 17:
        hs.pendingMessageId = 5154;
        hs.setState(7);
        hs.dirty = true;
        r.activityClass = MainScreen.class;
        break;

      case 22:
        // The landing screen only when user-launched.
        r.activityClass = hs.userLaunched ? D20_Landing.class : MainScreen.class;
        break;

      case 26:
        r.activityClass = D21_SubStatusEndOfTerm.class;
        break;

      default:
        break;
    }
    return 0;
  }

}
