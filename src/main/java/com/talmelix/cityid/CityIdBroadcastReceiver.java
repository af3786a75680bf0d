/*
 * Handles phone-state and connectivity broadcasts. A ringing call with a number sets a stored
 * INCOMING_CALL flag and raises the HandsetState call counter; the next IDLE clears the flag and
 * starts NotifyService. On connectivity, it opens a ConditionVariable that another component may
 * register through setConnectivityCondition. It also asks LicenseRequestService to retry all
 * pending requests on the first connection after a loss.
 */
package com.talmelix.cityid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.ConditionVariable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talmelix.cityid.core.HandsetState;

public class CityIdBroadcastReceiver extends BroadcastReceiver implements CityIdBase
{
    /**
     * Guards connectivityCondition, which is set from outside and read here.
     */
    private static Object lock = new Object();  
    private static ConditionVariable connectivityCondition = null;
    /**
     * Static so it outlives each receiver instance; it starts false, so the first connected event
     * after process start also triggers a retry.
     */
    private static boolean connected = false;

    public static void setConnectivityCondition(ConditionVariable cv)
    {
        synchronized(lock)
        {
            connectivityCondition = cv;
        }
    }
  
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      
      if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
      {
          String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
          
          if (state != null)
          {
              if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
              {
                  String incoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                  if (incoming_number != null)
                  {
                      // The flag lives in preferences rather than a field because RINGING and IDLE
                      // come as separate broadcasts, possibly to separate receiver instances.
                      CityIdApplication.setAppBoolean("INCOMING_CALL", true);
                      
                      HandsetState handsetState = CityIdApplication.getHandsetState();
                      if (handsetState != null)
                      {
                          // Calls are counted only while City ID is enabled, and the counter is
                          // saved at once so the reload in the next getHandsetState keeps it.
                          if (handsetState.cityIdEnabled)
                          {
                              handsetState.incomingCallCounter++;
                          
                              // Commit the updated counter immediately
                              handsetState.save();
                          }
                      }
                  }
              }
              else
                  if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                  {
                      // Note: can possibly receive IDLE state before a RINGING state
                      if (CityIdApplication.getAppBoolean("INCOMING_CALL"))
                      {
                          // The flag is cleared first so a repeated IDLE does not start
                          // NotifyService twice; the service starts half a second after IDLE.
                          CityIdApplication.setAppBoolean("INCOMING_CALL", false);
                          try {
                              Thread.sleep(500);
                          }
                          catch (InterruptedException e) { }
                          
                          Intent notifyIntent = new Intent(context, NotifyService.class);
                          context.startService(notifyIntent);
                      }
                  }
          }
      }
      else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
      {
          Log.d("CityIdBroadcastReceiver","Received connectivity change event");
          HandsetState state = CityIdApplication.getHandsetState();
          
          boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
          
          if (noConnectivity)
          {
              connected = false;
          }
          else
          {
              synchronized(lock)
              {
                  // The condition opens only when a waiter has registered one and ItemIdProvider
                  // confirms connectivity.
                  if ((connectivityCondition != null) && ItemIdProvider.hasConnectivity(context))
                  {
                      connectivityCondition.open();
                  }
              }
              
              // Retry pending license requests on the first connection after a loss
              if (!connected)
              {
                  // The "retryall" action is sent only on the change from disconnected to
                  // connected.
                  Intent licIntent = new Intent(context, LicenseRequestService.class);
                  licIntent.setAction("retryall");
                  context.startService(licIntent);
              }              
              connected = true;
          }
      }
      else
      {
          Log.w("CityIdBroadcastReceiver","Discard broadcast action \"" + action + "\" (unknown)");
      }
  }
}
