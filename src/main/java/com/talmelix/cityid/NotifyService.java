/*
 * Runs the scheduled checks on the shared handset state and starts at most one activity. It may
 * first bump and save the incoming call counter. It then tries the retry deadline, poll time,
 * license expiry, call wakeup and call count in that order, each posting an event with source 4.
 * The first response naming an activity other than MainScreen wins, and the checks after it are
 * skipped. A retry response for D13 or D14 is shown as a notification instead of starting an
 * activity.
 */
package com.talmelix.cityid;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.talmelix.cityid.activity.D13_TimeoutRestart;
import com.talmelix.cityid.activity.D14_TimeoutDisable;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.MainScreen;
import com.talmelix.cityid.core.HandsetState;

import java.util.Calendar;

public class NotifyService extends IntentService implements CityIdBase {
  
  public NotifyService() {
    super("NotifyService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    HandsetState s = CityIdApplication.getHandsetState();
    
    if (intent.getBooleanExtra("incrementCallCounter", false)) {
      s.incomingCallCounter++;
      s.save();
    }

    CityIdResponse r = null;

    // Deadlines are compared in whole seconds, so the state's times must be epoch seconds.
    long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
    
    // events: 2 = retry deadline, 4 = poll, 3 = license expiry, 1 = call wakeup, 0 = call count; source 4 = scheduler
    if (s.retryDeadline > 0 && s.retryDeadline < currentTime) {
        r = s.postEvent (CityIdInput.CORE_WD_RETRY, 4);
        // A retry response for any other non-main activity is kept and started at the end, so the
        // remaining checks are skipped.
        if (r.activityClass != null && r.activityClass != MainScreen.class) {
          if (r.activityClass == D13_TimeoutRestart.class
              || r.activityClass == D14_TimeoutDisable.class) {
            Intent notificationIntent =
                new Intent (CityIdApplication.instance, r.activityClass);

            notificationIntent.putExtra ("1", r);
          notificationIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT makes a new notification replace the
            // previous pending intent's extras. FLAG_ONE_SHOT lets that intent fire once.
            PendingIntent contentIntent = PendingIntent.getActivity (
                CityIdApplication.instance,
                0,
                notificationIntent,
              PendingIntent.FLAG_ONE_SHOT
                  | PendingIntent.FLAG_UPDATE_CURRENT);

            int notificationIconId = R.drawable.cityid_notify;

            NotificationManager nm = (NotificationManager)getSystemService (NOTIFICATION_SERVICE);

            if (nm != null) {
              int notificationTextId = (r.activityClass == D13_TimeoutRestart.class) ? R.string.dlg13_notification_content : R.string.dlg14_notification_content;

              String ticker = "City ID - " + getString (notificationTextId);
              // The same text is used as the ticker suffix and as the notification body.
              r.message = getString (notificationTextId);
              r.days = CityIdApplication.getTrialLength();
              
              String contentTitle = getString (R.string.notification_title);

              Notification n = new Notification (notificationIconId, ticker, System.currentTimeMillis());
              n.setLatestEventInfo (CityIdApplication.instance, contentTitle, r.message,
                  contentIntent);
              // Notification id 0 makes each new notice replace the previous one.
              nm.notify (0, n);
            }
            
            // Clearing r after notifying lets the poll and later checks still run.
            r = null;
          }
        } else {
          r = null;
        }
      }
    
    if (r == null && s.pollTime > 0 && s.pollTime < currentTime) {
      r = s.postEvent (CityIdInput.CORE_WD_POLL, 4);
      
      // The empty statement keeps r. Otherwise r is cleared so the next check is tried.
      if (r.activityClass != null && r.activityClass != MainScreen.class) {
        ;
      } else {
        r = null;
      }
    }
    
      
    if (r == null) {
      if (s.licenseExpiry > 0 && s.licenseExpiry < currentTime) {
        r = s.postEvent (CityIdInput.CORE_WD_LICENSE_EXPIRE, 4);
        
        if (r.activityClass != null && r.activityClass != MainScreen.class) {
          ;
        } else {
          r = null;
        }
      }
    }
    
    if (r == null) {
      if (s.wakeOnCall) {
        r = s.postEvent (CityIdInput.CORE_CALL_WAKEUP, 4);
        
        if (r.activityClass != null && r.activityClass != MainScreen.class) {
          ;
        } else {
          r = null;
        }
      }
    }

    if (r == null) {
      // A threshold of 0 disables this check. With a threshold of 5, a counter of 5 already fires.
      if (s.callCounterThreshold > 0 && s.incomingCallCounter >= s.callCounterThreshold) {
        r = s.postEvent (CityIdInput.CORE_NOTIFY_CALLS, 4);
        
        if (r.activityClass != null && r.activityClass != MainScreen.class) {
          ;
        } else {
          r = null;
        }
      }
    }

    if (r != null) {
      
      Intent intent2 = new Intent (this, r.activityClass);
      intent2.putExtra ("1", r);

      // The trial-expiry screen is kept out of history. Every start needs NEW_TASK because a
      // service has no task of its own.
      if (r.activityClass == D19_CityIDFreeTrialExpire.class)
        intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
      else
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
      startActivity (intent2);
    }
  }
}
