package com.talmelix.cityid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * This class receives all incoming SMS messages, and looks for SMS administration messages.  
 * Such messages must contain "(Msg#" or "(Msg #" to be recognized as admin messages.  
 * For recognized admin messages, the whole message body is forwarded to AdminMessageService for processing
 * and the broadcast is aborted.
 * 
 * A message for the service should be ....(Msg#xxyyzz)... where xx is the product family, yy is the product ID, and
 * zz is the message ID within the product.
 * 
 */
public class AdminMessageReceiver extends BroadcastReceiver implements CityIdConfig
{
	private static final String TAG = "AdminMessageReceiver";

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
	public void onReceive(Context context, Intent intent)
	{
        Class<?>    smsclass;
        
        try
        {
        	smsclass = Class.forName("android.telephony.SmsMessage");
        }
        catch (ClassNotFoundException e)
        {
        	// Might be able to find it on older SDKs
            try
            {
            	smsclass = Class.forName("android.telephony.gsm.SmsMessage");
            }
            catch (ClassNotFoundException e2)
            {
            	Log.d(TAG, "Errors on SmsMessage Class -> abort" + e2.toString());
        		return;
            }
        }
                    
        Method  fgetoriginatingaddress;				// function to get origin address
        Method  fgetmessagebody;					// function to get message body
        Method  fcreatefrompdu;						// function to create an SMS object from a PDU
        
        try
        {
            fgetoriginatingaddress = smsclass.getMethod("getOriginatingAddress");
            fgetmessagebody = smsclass.getMethod("getMessageBody");      
            fcreatefrompdu = smsclass.getMethod("createFromPdu", byte[].class);
        }
        catch (NoSuchMethodException e)
        {
        	Log.d(TAG, "Errors on retriving methods -> abort" + e.toString());
    		return;
        }
        
        // Get SMS from intent
        Bundle bundle = intent.getExtras();
        if (bundle == null)
        {
        	Log.d(TAG, "Received intent with no extras");
        	return;
        }

        Object  pdus[] = (Object[]) bundle.get("pdus");
        if (pdus == null)
        {
        	Log.d(TAG, "Received intent with no pdus");
        	return;
        }
        
        // If an origin preference is set, only messages from that origin are accepted
        boolean passconftest = true;
        String originfilter = CityIdApplication.getAppString("ADMIN_SMS_ORIGIN");
        
        try
        {
        	Object smsobject = smsclass.newInstance();
                            
            // Loop through each PDU
    		for (int i = 0; i < pdus.length; i++)
    		{
    			smsobject = fcreatefrompdu.invoke(smsobject, pdus[i]);
    	        String origin = (String)fgetoriginatingaddress.invoke(smsobject);
    	        
    	        passconftest = originfilter == null || originfilter.length() == 0
    	        		|| (origin != null && originfilter.equals(origin));
    	        
    			if (passconftest)
    			{
	        		String body = (String)fgetmessagebody.invoke(smsobject);
	        		if (body != null && (body.contains("(Msg#") || body.contains("(Msg #")))
	        		{
	            		Intent svcintent = new Intent(context, AdminMessageService.class);
	            		svcintent.putExtra("message", body);
	            		context.startService(svcintent);
	            		abortBroadcast();
	        		}
    			}
        	}                               
        }
        catch (InstantiationException e)
        {
        	Log.d(TAG, e.toString());
        }
        catch (InvocationTargetException e)
        {
        	Log.d(TAG, e.toString());
        }
        catch (IllegalAccessException e)
        {
        	Log.d(TAG, e.toString());
        }
        catch (IllegalArgumentException e)
        {
        	Log.d(TAG, e.toString());
        }
	}

}
