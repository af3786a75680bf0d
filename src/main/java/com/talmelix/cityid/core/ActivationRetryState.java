/*
 * Drives the handset while a license activation request is outstanding, resending it on each
 * watchdog retry event until a retry cap is reached. onEnter clears the retry counter and
 * deadline, records pending action 3 and sends the first request with the handset's pending
 * message id and virgin-license flag; onLeave clears the same retry fields. handleEvent changes
 * only the shared HandsetState and the response's activity choice, and marks the state dirty when
 * it changes handset fields. Events it does not name fall through with no activity chosen.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdBase;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdLookup;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.D02_DBReq_FreeTrial;
import com.talmelix.cityid.activity.D14_TimeoutDisable;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D26_Lic_Waiting;
import com.talmelix.cityid.activity.MainScreen;

public final class ActivationRetryState extends StateHandler implements CityIdBase {

  /**
   * Events in this list return true; all others return false, including CORE_WD_RETRY, APP_START
   * and USER_STATUS, which handleEvent does handle.
   */
  @Override
  final boolean isWaiting(int eventId) {
    switch (eventId) {
      case CityIdInput.ADMIN_FREE_SMS:
      case CityIdInput.ADMIN_SUB_SMS:
      case CityIdInput.ADMIN_UNSUB_SMS:
      case CityIdInput.ADMIN_UNSUBDELAY_SMS:
      case CityIdInput.ADMIN_VALIDATE_SMS:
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
      case CityIdInput.USER_BACK:
        return true;
      default:
        return false;
    }
  }

  @Override
  final int onEnter(HandsetState hs) {
    hs.retryCount = 0;
    hs.retryDeadline = 0L;
    if (hs.offerCount == 0) {
      // The call counter threshold is raised to 5 only when no offer has been counted; otherwise
      // the existing threshold is kept.
      hs.callCounterThreshold = 5;
    }
    hs.pendingAction = 3;
    CityIdApplication.startLicenseRequest(3,
      1,
      0,
      hs.pendingMessageId, hs.virginLicense);
    return 0;
  }

  @Override
  final int onLeave(HandsetState hs) {
    hs.retryCount = 0;
    hs.retryDeadline = 0L;
    return 0;
  }

  @Override
  public final int handleEvent(HandsetState hs, RequestInfo request, CityIdResponse r) {

    switch (request.input) {
      case CityIdInput.CORE_WD_RETRY: {
        // Clearing the deadline first means both branches leave it at 0.
        hs.retryDeadline = 0L;
        // With retryCount reset to 0 on entry, the else branch resends MAX_LICENSE_RETRIES times
        // (counts 0 through MAX-1). The next retry event after that moves the handset to state 7
        // and shows the timeout screen.
        if (hs.retryCount >= CityIdDefines.MAX_LICENSE_RETRIES) {
          hs.pendingMessageId = 5156;
          hs.setState(7);
          hs.dirty = true;
          r.activityClass = D14_TimeoutDisable.class;
        } else {
          CityIdApplication.requestLicense(3,
            1, 0,
            hs.pendingMessageId);
          hs.retryCount++;
          hs.pendingAction = 3;
          r.activityClass = MainScreen.class;
        }
        hs.dirty = true;
        break;

      }
      case CityIdInput.APP_START: {

        CityIdLookup md;
        md = new CityIdLookup(hs.getContext());
        // The database is opened only to test it and is closed in both outcomes; success picks the
        // landing screen, failure the free-trial database request screen.
        if (md.openWithRetry()) {
          r.activityClass = D20_Landing.class;
        } else {
          r.activityClass = D02_DBReq_FreeTrial.class;
        }
        md.close();
        break;

      }
      case CityIdInput.USER_STATUS: {

        // Copies the pending action code into the response for the waiting screen.
        r.pending = hs.pendingAction;
        r.activityClass = D26_Lic_Waiting.class;
        break;

      }

    }

    return 0;
  }

}
