/*
 * Handles a subscription that is set to end at hs.licenseExpiry, comparing it with the current
 * time in whole seconds since the epoch. On entry the retry fields are cleared and cityIdEnabled
 * is set. Back and decline choose between the landing screen and the main screen by whether expiry
 * has passed. The status query turns the remaining seconds into a rounded-up day count. Watchdog
 * events either move the handset to state 7 or send a poll request and set pendingAction to 1.
 */
package com.talmelix.cityid.core;

import android.util.Log;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D24_SubStatusDelayedUnsub;
import com.talmelix.cityid.activity.MainScreen;

import java.util.Calendar;

public final class DelayedUnsubState extends StateHandler {

  /**
   * Unlike ActivationRetryState's list, this one includes USER_SUB and leaves out USER_BACK.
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
      case CityIdInput.USER_CANCEL:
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
      case CityIdInput.USER_SUBOPTIONS:
      case CityIdInput.USER_ABOUT:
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
    return 0;
  }

  @Override
  final int onLeave(HandsetState hs) {
    return 0;
  }

  @Override
  public final int handleEvent(HandsetState hs, RequestInfo request, CityIdResponse r) {

    // Computed once, so every case below compares licenseExpiry against the same instant.
    final long now = Calendar.getInstance().getTimeInMillis() / 1000;
    switch (request.input) {
      case CityIdInput.USER_DECLINE:
      case CityIdInput.USER_BACK: {

        final long tm = hs.licenseExpiry - now;
        Log.d("DelayUnsubHandState", "tm=" + tm);
        // Only a negative difference counts as expired here, so an expiry equal to now still shows
        // the landing screen; APP_START below treats zero as expired.
        if (tm < 0) {
          // The unsubscribe request is sent only when the event came from the free-trial-expire
          // dialog; from any other screen an expired term just returns to the main screen.
          if (request.activity instanceof D19_CityIDFreeTrialExpire) {
            // back/decline key pressed, unsubscribe it.
            CityIdApplication.requestLicense(2, hs.skuId, hs.licenseId,
              hs.pendingMessageId);
            Log.d("DelayUnsubHandState", "back/decline key pressed from D19 dialog,unsubscribe it");
          }
          r.activityClass = MainScreen.class;
          break;
        }
        r.activityClass = D20_Landing.class;
        break;

      }
      case CityIdInput.USER_STATUS: {
        int trialDays;
        final long secsLeft = hs.licenseExpiry - now;
        // Example: 90000 seconds left gives 1 whole day plus 3600 seconds, rounded up to 2. A zero
        // or negative result, as after expiry, is shown as 1 day.
        trialDays = (int) (secsLeft / (24 * 60 * 60));
        if (secsLeft % (24 * 60 * 60) > 0) {
          trialDays++;
        }
        if (trialDays <= 0) {
          trialDays = 1;
        }
        r.activityClass = D24_SubStatusDelayedUnsub.class;
        r.days = trialDays;
        r.price = CityIdApplication.getMonthlyPrice();
        break;

      }
      case CityIdInput.APP_START: {
        final long secs = hs.licenseExpiry - now;
        if (secs <= 0) {
          r.activityClass = D19_CityIDFreeTrialExpire.class;
          r.remindMeLater = false;
          r.price = CityIdApplication.getMonthlyPrice();
          break;
        }
        r.activityClass = D20_Landing.class;
        break;

      }
      case CityIdInput.CORE_WD_LICENSE_EXPIRE: {
        hs.pendingMessageId = 5153;
        hs.setState(7);
        hs.dirty = true;
        r.activityClass = MainScreen.class;
        break;

      }
      case CityIdInput.CORE_WD_POLL: {
        // Sends request kind 4 with the SKU and license ids and the fixed message id 5201, then
        // records pendingAction 1; SubscribedState makes the same call.
        CityIdApplication.requestLicense(4,
          hs.skuId, hs.licenseId, 5201);
        hs.pendingAction = 1;
        hs.dirty = true;
        r.activityClass = MainScreen.class;
        break;

      }
      // Any other event leaves the response untouched.
      default: {
        break;

      }
    }

    return 0;
  }

}
