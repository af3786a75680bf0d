/*
 * Handles a subscription whose term has ended. Entry disables CityID and sets wakeOnCall, and
 * leaving clears wakeOnCall again. A call wakeup and an app start both show the end-of-term status
 * screen. Declining records message 5154, moves to state 7 and marks the handset dirty. Cancel,
 * back and OK only choose a screen, and OK goes to the landing screen only when userLaunched is
 * set.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D21_SubStatusEndOfTerm;
import com.talmelix.cityid.activity.MainScreen;

public final class EndOfTermState extends StateHandler {

  /**
   * Cancel, back, OK and decline are not listed here, although handleEvent handles them.
   */
  @Override
  final boolean isWaiting(int eventId) {
    switch (eventId) {
      case CityIdInput.ADMIN_FREE_SMS:
      case CityIdInput.ADMIN_SUB_SMS:
      case CityIdInput.ADMIN_UNSUB_SMS:
      case CityIdInput.ADMIN_UNSUBDELAY_SMS:
      case CityIdInput.ADMIN_VALIDATE_SMS:
      case CityIdInput.USER_SUB:
      case CityIdInput.SERVER_FREE_HTTP:
      case CityIdInput.SERVER_SUB_HTTP:
      case CityIdInput.SERVER_SUBTERM_HTTP:
      case CityIdInput.SERVER_UNSUB_HTTP:
      case CityIdInput.SERVER_DELAYUNSUB_HTTP:
      case CityIdInput.SERVER_SHUTDOWN_HTTP:
      case CityIdInput.USER_SUBOPTIONS:
        return true;
      default:
        return false;
    }
  }

  @Override
  final int onEnter(HandsetState hs) {
    // Within this file, only onLeave clears wakeOnCall again.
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
      case CityIdInput.CORE_CALL_WAKEUP:
        r.activityClass = D21_SubStatusEndOfTerm.class;
        break;

      case CityIdInput.USER_CANCEL:
      case CityIdInput.USER_BACK:
        r.activityClass = MainScreen.class;
        break;

      case CityIdInput.USER_DECLINE:
        hs.pendingMessageId = 5154;
        hs.setState(7);
        hs.dirty = true;
        r.activityClass = MainScreen.class;
        break;

      case CityIdInput.USER_OK:
        r.activityClass = hs.userLaunched ? D20_Landing.class : MainScreen.class;
        break;

      case CityIdInput.APP_START:
        r.activityClass = D21_SubStatusEndOfTerm.class;
        break;

      default:
        break;
    }
    return 0;
  }

}
