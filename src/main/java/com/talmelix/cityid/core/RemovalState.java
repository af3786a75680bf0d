/*
 * Handles the removal path after a trial. Entry disables CityID and clears licenseExpiry,
 * pollTime, the call threshold and wakeOnCall. Confirming from the confirm-removal dialog sends
 * request kind 2 with the stored SKU, license and pending message ids and shows the removing
 * screen. Cancel, app start and back return to the free-trial-expire dialog with the monthly
 * price, and decline from that dialog moves on to the remove screen. No case here changes state or
 * sets dirty.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D61_RemovingCityID;
import com.talmelix.cityid.activity.MainScreen;

public final class RemovalState extends StateHandler {

  /**
   * Of the lists in these handlers, only this one includes ADMIN_FREEMKTG_SMS.
   */
  @Override
  final boolean isWaiting(int eventId) {
    switch (eventId) {
      case CityIdInput.ADMIN_FREE_SMS:
      case CityIdInput.ADMIN_FREEMKTG_SMS:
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
      case CityIdInput.USER_CANCEL_DB:
      case CityIdInput.USER_SUBOPTIONS:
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
    switch (request.input) {
      case CityIdInput.USER_UNSUB:
        // USER_UNSUB from any other screen does nothing and leaves the response activity unset.
        if (request.activity instanceof D54_ConfirmRemoval) {
          CityIdApplication.requestLicense(2,
            hs.skuId, hs.licenseId, hs.pendingMessageId);
          r.activityClass = D61_RemovingCityID.class;
        }
        break;
      case CityIdInput.USER_CANCEL:
        r.activityClass = D19_CityIDFreeTrialExpire.class;
        r.remindMeLater = false;
        r.price = CityIdApplication.getMonthlyPrice();
        break;
      case CityIdInput.USER_DECLINE:
        if (request.activity instanceof D19_CityIDFreeTrialExpire) {
          r.activityClass = D55_RemoveCityID.class;
        } else {
          r.activityClass = MainScreen.class;
        }
        break;
      case CityIdInput.APP_START:
        r.activityClass = D19_CityIDFreeTrialExpire.class;
        r.remindMeLater = false;
        r.price = CityIdApplication.getMonthlyPrice();
        break;
      case CityIdInput.USER_OK:
        r.activityClass = MainScreen.class;
        break;
      case CityIdInput.USER_BACK:
        // Unlike USER_CANCEL and APP_START, back does not set remindMeLater, so the response keeps
        // the value it already has.
        r.price = CityIdApplication.getMonthlyPrice();
        r.activityClass = D19_CityIDFreeTrialExpire.class;
        break;
    }

    return 0;
  }

}
