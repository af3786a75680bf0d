/*
 * Handles incoming SMS broadcasts and forwards admin messages to AdminMessageService. Each PDU is
 * decoded through an SmsMessage class found by reflection. A body with a message-number marker,
 * from the configured origin or any origin when none is set, is passed as the message extra. The
 * broadcast is then aborted, which for an ordered broadcast keeps it from later receivers.
 */
package com.talmelix.cityid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SMSReceiver extends BroadcastReceiver implements CityIdBase {
  
  protected final void processIncomingSms (Context context, Intent intent) {

    // SmsMessage is reached through reflection, falling back to the GSM class

    Class<?> smsMessageClass = null;

    try {
      // The platform class is tried first; the gsm class is used only when it is absent.
      smsMessageClass = Class.forName("android.telephony.SmsMessage");
    } catch (ClassNotFoundException cnf) {
      
      try {
        smsMessageClass = Class.forName("android.telephony.gsm.SmsMessage");
      } catch (ClassNotFoundException cnfe) {
        Log.d("SMSReceiver", "Errors on SmsMessage Class -> abort" + cnfe.toString());
        return;
      }
    }

    Method getOriginatingAddress = null, getMessageBody = null;
    Method createFromPdu = null;
    
    try {
      getOriginatingAddress = smsMessageClass.getMethod("getOriginatingAddress");
      getMessageBody = smsMessageClass.getMethod("getMessageBody");
      // createFromPdu is static, so the instance passed to invoke is ignored and only needs some
      // initial value.
      createFromPdu = smsMessageClass.getMethod("createFromPdu", byte[].class);
    } catch (NoSuchMethodException e) {
      Log.d("SMSReceiver", "Errors on retriving methods -> abort" + e.toString());
      return;
    }

    Bundle bundle = intent.getExtras();
    if (null == bundle) {
      Log.d("SMSReceiver", "Received intent with no extras");
      return;
    }

    Object messages[] = (Object[]) bundle.get("pdus");
    if (null == messages) {
      Log.d("SMSReceiver", "Received intent with no pdus");
      return;
    }

    final String adminSmsOrigin = CityIdApplication.getAppString("ADMIN_SMS_ORIGIN");
    // A missing or empty ADMIN_SMS_ORIGIN accepts admin messages from any sender.
    final boolean allowAnyOrigin = (adminSmsOrigin == null || adminSmsOrigin.length() == 0);

    // Any reflection failure in this block stops processing of every remaining PDU in the intent.
    try {
      Object sms = smsMessageClass.newInstance();
      
      for (int i = 0; i < messages.length; i++) {
          
        // Each PDU is decoded on its own, so a multipart message is checked part by part.
        sms = createFromPdu.invoke(sms, messages[i]);
        
        String origin = (String) getOriginatingAddress.invoke(sms);
        
        String body = (String) getMessageBody.invoke(sms);
        
        // Null bodies are skipped, and the origin must equal the configured one exactly.
        if (body != null && (allowAnyOrigin || adminSmsOrigin.equals(origin))) {
          if (body.contains("(Msg#") ||
              body.contains("(Msg #")) {
        
            {
              Intent intent2 = new Intent(context, AdminMessageService.class);
              intent2.putExtra("message", body);
              context.startService(intent2);
              // Runs once per matching PDU, so several matches start the service several times.
              abortBroadcast();
            }
          
        }
      }
      }
        
    } catch (InstantiationException e) {
      Log.d("SMSReceiver", e.toString());
      return;
    } catch (InvocationTargetException e) {
      Log.d("SMSReceiver", e.toString());
      return;
    } catch (IllegalAccessException e) {
      Log.d("SMSReceiver", e.toString());
      return; 
    } catch (IllegalArgumentException e) {
      Log.d("SMSReceiver", e.toString());
      return;
    } 
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    processIncomingSms (context, intent);
  }
}
