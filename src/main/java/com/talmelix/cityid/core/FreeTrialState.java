/*
 * Runs the free-trial period and the reminders after it ends, using licenseExpiry (epoch seconds),
 * expireNotifications and callCounterThreshold in the shared HandsetState. Entry sets a call
 * threshold of 5 and zeroes the notification count; leaving clears the threshold and wakeOnCall
 * and sets the count to 10. CORE_NOTIFY_CALLS starts the trial clock if none is set, and
 * CORE_WD_LICENSE_EXPIRE sets the count to 1 and sets wakeOnCall. Each later call wakeup raises
 * the count until it reaches 10, when the handset moves to state 8 in blind trial mode or to state
 * 7 otherwise. User events mostly choose a screen by whether the trial has expired and whether
 * userLaunched is set.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdBase;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdLookup;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D02_DBReq_FreeTrial;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D31_PurchaseConfirm;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D58_ConfirmStopTrial;
import com.talmelix.cityid.activity.D59_TrialStopped;
import com.talmelix.cityid.activity.D60_SubWithFtStop;
import com.talmelix.cityid.activity.D61_RemovingCityID;
import com.talmelix.cityid.activity.MainScreen;

import java.util.Calendar;

public final class FreeTrialState extends StateHandler implements CityIdBase {

  @Override
  final boolean isWaiting(int eventId) {
    // Returns true only for the listed event numbers. Each handler keeps its own list.
    switch (eventId) {
      case CityIdInput.ADMIN_FREE_SMS:
      case CityIdInput.ADMIN_SUB_SMS:
      case CityIdInput.ADMIN_UNSUB_SMS:
      case CityIdInput.ADMIN_UNSUBDELAY_SMS:
      case CityIdInput.ADMIN_VALIDATE_SMS:
      case CityIdInput.USER_SUB:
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
    hs.callCounterThreshold = 5;
    hs.expireNotifications = 0;
    return 0;
  }

  @Override
  final int onLeave(HandsetState hs) {
    hs.callCounterThreshold = 0;
    hs.wakeOnCall = false;
    // Leaves the count at the value that CORE_CALL_WAKEUP treats as finished.
    hs.expireNotifications = 10;
    return 0;
  }

  @Override
  public final int handleEvent(HandsetState hs, RequestInfo request, CityIdResponse r) {

    switch (request.input) {
      case CityIdInput.CORE_NOTIFY_CALLS: {

        r.days = CityIdApplication.getTrialLength();
        final long now = Calendar.getInstance().getTimeInMillis() / 1000;
        hs.callCounterThreshold = 0;
        // The expiry is set only once, so a positive expiry from an earlier notification is kept.
        // Example: with a 14-day trial length the expiry becomes now + 1209600 seconds.
        if (hs.licenseExpiry <= 0) {
          hs.licenseExpiry = now + r.days * 24 * 60 * 60;
        }
        r.price = CityIdApplication.getMonthlyPrice();
        r.activityClass = MainScreen.class;
        hs.dirty = true;
        break;

      }
      case CityIdInput.CORE_CALL_WAKEUP: {

        final boolean blind = CityIdApplication.isBlindTrialMode();
        // Once CORE_WD_LICENSE_EXPIRE has set the count to 1, nine wakeups raise it to 10, and the
        // tenth wakeup moves the handset out of the trial.
        if (hs.expireNotifications >= 10) {
          if (blind) {
            hs.setState(8);
          } else {
            hs.pendingMessageId = 5150;
            hs.setState(7);
          }
          r.activityClass = MainScreen.class;
        } else {
          hs.expireNotifications++;
          // expiry dialog on every third notification, and on every one after the sixth
          if ((hs.expireNotifications - 1) % 3 == 0 || hs.expireNotifications > 6) {
            r.activityClass = D19_CityIDFreeTrialExpire.class;
            r.price = CityIdApplication.getMonthlyPrice();
            r.remindMeLater = hs.expireNotifications <= 6;
          } else {
            r.activityClass = MainScreen.class;
          }
        }
        hs.dirty = true;
        break;

      }
      case CityIdInput.CORE_WD_LICENSE_EXPIRE: {

        // The expiry event shows the dialog itself and counts as the first notification.
        // licenseExpiry is zeroed, so later expiry checks depend on expireNotifications being
        // above 0.
        hs.expireNotifications = 1;
        hs.licenseExpiry = 0L;
        hs.callCounterThreshold = 0;
        hs.wakeOnCall = true;
        r.remindMeLater = true;
        r.price = CityIdApplication.getMonthlyPrice();
        r.activityClass = D19_CityIDFreeTrialExpire.class;
        hs.dirty = true;
        break;

      }
      case CityIdInput.USER_REMIND: {
        // do nothing but open the main screen
        r.activityClass = MainScreen.class;
        break;

      }
      case CityIdInput.APP_START: {

        final long now = Calendar.getInstance().getTimeInMillis() / 1000;
        // The trial counts as over when any notification has been counted or a set expiry is at or
        // before now; an unset expiry of 0 never counts as expired.
        if (hs.expireNotifications > 0 || (hs.licenseExpiry > 0L && hs.licenseExpiry <= now)) {
          r.activityClass = D19_CityIDFreeTrialExpire.class;
          r.remindMeLater = false;
          r.price = CityIdApplication.getMonthlyPrice();
        } else {
          // Opened only to test availability and closed in both outcomes.
          final CityIdLookup db = new CityIdLookup(hs.getContext());
          if (db.openWithRetry()) {
            r.activityClass = D20_Landing.class;
          } else {
            r.activityClass = D02_DBReq_FreeTrial.class;
          }
          db.close();
        }

        break;

      }
      case CityIdInput.USER_UNSUB: {

        // With no source activity the main screen is shown. A source that is neither confirm
        // dialog leaves the activity unset and the message id unchanged. In every case the handset
        // moves to state 7.
        if (request.activity != null) {
          if (request.activity instanceof D58_ConfirmStopTrial) {
            r.activityClass = D59_TrialStopped.class;
            hs.pendingMessageId = 5158;
          } else if (request.activity instanceof D54_ConfirmRemoval) {
            r.activityClass = D61_RemovingCityID.class;
            hs.pendingMessageId = 5159;
          }
        } else {
          r.activityClass = MainScreen.class;
        }
        hs.setState(7);
        hs.dirty = true;
        break;

      }
      case CityIdInput.USER_CANCEL: {

        // Once notifications have started, cancel returns to the main screen; before that, a
        // user-launched session gets the expiry dialog without remind-me-later.
        if (hs.expireNotifications > 0) {
          r.activityClass = MainScreen.class;
        } else if (hs.userLaunched) {
          r.activityClass = D19_CityIDFreeTrialExpire.class;
          r.remindMeLater = false;
          r.price = CityIdApplication.getMonthlyPrice();
        } else {
          r.activityClass = MainScreen.class;
        }
        break;

      }
      case CityIdInput.USER_BACK: {

        // When the session was not user-launched, back from the purchase confirmation goes to the
        // main screen and skips the expiry check.
        if (!hs.userLaunched && request.activity instanceof D31_PurchaseConfirm) {
          r.activityClass = MainScreen.class;
          break;
        }
        final long now = Calendar.getInstance().getTimeInMillis() / 1000;
        if (hs.expireNotifications > 0 || (hs.licenseExpiry > 0 && hs.licenseExpiry <= now)) {
          r.price = CityIdApplication.getMonthlyPrice();
          r.activityClass = D19_CityIDFreeTrialExpire.class;
        } else {
          r.activityClass = D20_Landing.class;
        }

        break;

      }
      case CityIdInput.USER_STATUS: {

        int trialDays = 0;
        // Example: 3 days and 1 second left gives 4 days, and an expired trial gives 0. With no
        // expiry set, the full trial length is shown unless wakeOnCall is already set, in which
        // case 0 remains.
        if (hs.licenseExpiry > 0) {
          final long now = Calendar.getInstance().getTimeInMillis() / 1000;
          final long secsLeft = hs.licenseExpiry - now;
          if (secsLeft <= 0) {
            trialDays = 0;
          } else {
            trialDays = (int) (secsLeft / (24 * 60 * 60));
            if (secsLeft % (24 * 60 * 60) > 0) {
              trialDays++;
            }
            if (trialDays <= 0) {
              trialDays = 1;
            }
          }
        } else if (!hs.wakeOnCall) {
          trialDays = CityIdApplication.getTrialLength();
        }
        r.activityClass = D60_SubWithFtStop.class;
        r.days = trialDays;
        r.price = CityIdApplication.getMonthlyPrice();

        break;

      }
      case CityIdInput.USER_DECLINE: {

        // Declining the expiry dialog in a user-launched session offers removal; otherwise it ends
        // the trial the same way as the capped CORE_CALL_WAKEUP branch.
        if (request.activity instanceof D19_CityIDFreeTrialExpire) {
          if (hs.userLaunched) {
            r.activityClass = D55_RemoveCityID.class;
          } else {
            if (CityIdApplication.isBlindTrialMode()) {
              hs.setState(8);
            } else {
              hs.pendingMessageId = 5150;
              hs.setState(7);
            }
            hs.dirty = true;
            r.activityClass = MainScreen.class;
          }
        } else {
          r.activityClass = MainScreen.class;
        }
        break;

      }
      default: {

        break;

      }
    }
    return 0;
  }

}
