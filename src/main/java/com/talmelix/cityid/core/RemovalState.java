package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D61_RemovingCityID;
import com.talmelix.cityid.activity.MainScreen;

/**
 * Removal. Entering disables CityID and clears expiry, poll time, call threshold and wakeOnCall.
 */
public final class RemovalState extends StateHandler {

  @Override
  final boolean isWaiting(int eventId) {
    switch (eventId) {
      case 5:
      case 6:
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
      case 36:
      case 37:
        return true;
      default:
        return false;
    }
  }

  @Override
  final int onEnter(HandsetState hs) {
    hs.cityIdEnabled = false;
    hs.licenseExpiry = 0L;
    hs.pollTime = 0L;
    hs.callCounterThreshold = 0;
    hs.wakeOnCall = false;
    return 0;
  }

  @Override
  final int onLeave(HandsetState hs) {
    return 0;
  }

  @Override
  public final int handleEvent(HandsetState hs, RequestInfo request, CityIdResponse r) {
    // There is no default. Unlisted inputs leave r untouched.
    switch (request.input) {
      case 15:
        // Only a confirmation from D54_ConfirmRemoval sends license request 2. Other activities
        // leave activityClass unset, and the state never changes here.
        if (request.activity instanceof D54_ConfirmRemoval) {
          CityIdApplication.requestLicense(2,
            hs.skuId, hs.licenseId, hs.pendingMessageId);
          r.activityClass = D61_RemovingCityID.class;
        }
        break;
      case 20:
        r.activityClass = D19_CityIDFreeTrialExpire.class;
        r.remindMeLater = false;
        r.price = CityIdApplication.getMonthlyPrice();
        break;
      case 17:
        // Declining the expiry dialog leads to the removal screen, with no state change.
        if (request.activity instanceof D19_CityIDFreeTrialExpire) {
          r.activityClass = D55_RemoveCityID.class;
        } else {
          r.activityClass = MainScreen.class;
        }
        break;
      case 26:
        r.activityClass = D19_CityIDFreeTrialExpire.class;
        r.remindMeLater = false;
        r.price = CityIdApplication.getMonthlyPrice();
        break;
      case 22:
        r.activityClass = MainScreen.class;
        break;
      case 40:
        r.price = CityIdApplication.getMonthlyPrice();
        r.activityClass = D19_CityIDFreeTrialExpire.class;
        break;
    }

    return 0;
  }

}
