/*
 * Keeps a cached list of license records, which set fills from HTTP response headers "License1",
 * "License2", … and read reloads from shared preferences, where write stores the list as
 * newline-separated comma lines. When nothing usable is stored, read falls back on global
 * parameters with the same "LicenseN" names. read and set both clear the cache before filling it,
 * and write saves whatever the cache holds at that moment, so the order of calls decides what is
 * kept. getLicenseRecord and getMonthlySubPrice scan the cache in order, and parseDateString turns
 * a date header string into epoch seconds.
 */
package com.talmelix.cityid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLConnection;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class License implements CityIdDefines
{
	public static final int   PROTOCOL_ERROR    = 127;

	// Constants for package fields
	public static final int   CITYID_PRODUCT_SKU= 1;
	/**
	 * Compared against LicenseRecord.term; getMonthlySubPrice looks for SUBSCRIBE.
	 */
	public static final int   SUBSCRIBE         = 1;
	/**
	 * These continue the values compared against LicenseRecord.term, after SUBSCRIBE.
	 */
	public static final int   UNSUBSCRIBE       = 2;
	public static final int   FREE_TRIAL        = 3;
	public static final int   SUBSCRIPTION_VALIDATE = 4;
	public static final int   DELAYED_UNSUBSCRIBE   = 5;

	// Constants used to uniquely identify the Action Requesting package update.
	public static final int   SUB                   = 1;
	/**
	 * SUB and TERM are compared against LicenseRecord.period, and getMonthlySubPrice accepts only
	 * SUB; the ACTION_SOURCE codes below are separate values, one per requesting action.
	 */
	public static final int   TERM                  = 2;
	public static final int   ACTION_SOURCE_FREE_TRIAL_SMS_CSR              = 3000;
	public static final int   ACTION_SOURCE_SUBSCRIBE_SMS_CSR               = 3001;
	public static final int   ACTION_SOURCE_UNSUBSCRIBE_SMS_CSR             = 3002;
	public static final int   ACTION_SOURCE_DELAY_UNSUBSCRIBE_SMS_CSR       = 3003;
	public static final int   ACTION_SOURCE_POLL_STATE_SMS_CSR              = 3004;
	public static final int   ACTION_SOURCE_FREE_TRIAL_SMS_MARKETING        = 3005;
	public static final int   ACTION_SOURCE_FREE_TRIAL_HANDSET_ACTIVATION   = 5000;
	public static final int   ACTION_SOURCE_FREE_TRIAL_RETRY_FAIL_OPEN      = 5003;
	public static final int   ACTION_SOURCE_SUBSCRIBE_FREE_TRIAL_NOTIFICATION = 5050;
	public static final int   ACTION_SOURCE_SUBSCRIBE_DURING_FREE_TRIAL     = 5051;
	public static final int   ACTION_SOURCE_SUBSCRIBE_FREE_TRIAL_EXPIRATION_NOTIFICATION = 5052;
	public static final int   ACTION_SOURCE_SUBSCRIBE_AFTER_FREE_TRIAL_EXPIRATION = 5053;
	public static final int   ACTION_SOURCE_SUBSCRIBE_DURING_DELAYED_UNSUBSCRIBE = 5054;
	public static final int   ACTION_SOURCE_SUBSCRIBE_EXPIRATION_NOTIFICATION = 5055;
	public static final int   ACTION_SOURCE_SUBSCRIBE_CATCH_ALL             = 5057;
	public static final int   ACTION_SOURCE_UNSUBSCRIBE_FREE_TRIAL_EXPIRATION_NOTIFICATION = 5150;
	public static final int   ACTION_SOURCE_UNSUBSCRIBE_FREE_TRIAL_EXPIRATION_NOTIFICATION_PRICE_FIRST = 5151;
	public static final int   ACTION_SOURCE_UNSUBSCRIBE_IMMEDIATE_OPTION     = 5152;
	public static final int   ACTION_SOURCE_UNSUBSCRIBE_END_OF_DELAY_PERIOD = 5153;
	public static final int   ACTION_SOURCE_UNSUBSCRIBE_EXPIRATION_NOTIFICATION = 5154;
	public static final int   ACTION_SOURCE_UNSUBSCRIBE_NETWORK_ERROR       = 5156;
	public static final int   ACTION_SOURCE_UNSUBSCRIBE_CATCH_ALL           = 5157;
	public static final int   ACTION_SOURCE_DELAY_UNSUBSCRIBE_DELAY_OPTION   = 5100;
	public static final int   ACTION_SOURCE_POLL_STATE_INTERNAL_TIMER        = 5201;

	// String used for all Shared Preferences API calls.
	protected static final String PREFS_NAME     = "license";
	/**
	 * Key under which the whole serialized record list is stored as one string in the "license"
	 * preferences file.
	 */
	protected static final String LICENSE_STRING = "1";

	private static final String TAG = "License";

	// Pointer to application context.
	protected Context m_context = null;

	// Cached list of licenses
	protected Vector<LicenseRecord> m_recordVector;

	/**
	 * The cache starts empty, so lookups find nothing until read or set has been called.
	 */
	public License(Context context)
	{
		m_context = context;
		m_recordVector = new Vector<LicenseRecord>();
	}

	/**
	 * Joins each cached record into "recordId,plan,term,price,period", so two records A and B
	 * become "A-line\nB-line", and stores the result under LICENSE_STRING; it returns 0 in every
	 * case.
	 */
	public int write()
	{
	    int rval = 0;
	    String licenseString = "";
	    LicenseRecord r;
	    int i,num;
	    
	    num = m_recordVector.size();
	    for (i = 0; i < num; i++)
	    {
	        r = m_recordVector.get(i);
	       
	        // Newlines go only between records, so no newline trails the string and an empty cache
	        // stores "".
	        if (i > 0)
	        	licenseString += "\n";
	        
	        licenseString += r.recordId + "," + r.plan + "," + r.term + "," + r.price + "," + r.period;
	    }
	    
		SharedPreferences prefs = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(LICENSE_STRING, licenseString);
		// commit writes synchronously, so the value is on disk before write returns.
		prefEditor.commit();

		return rval;
	}
	
	/**
	 * Returns -8 only when getString throws; records that fail LicenseRecord.parse are logged and
	 * skipped, and the fallback below still runs even after an exception.
	 */
	public int read()
	{
	    int rval = 0;
	    String value = null;
	    LicenseRecord r;
        String[] lines;
        String line;
        int i;
	    
		// Clearing first means a failed or empty load leaves only what the fallback adds.
		m_recordVector.clear();

		SharedPreferences prefs = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		try
		{
			value = prefs.getString(LICENSE_STRING, "");
		}
		catch (Exception e)
		{
			rval = -8;
		}

		// rval is tested first because value is still null when getString threw.
		if ((rval == 0) && (value.length() > 0))
		{
		    // split drops trailing empty strings, and any blank line in between reaches parse as
		    // "".
		    lines = value.split("\n");
		    for (i = 0; i < lines.length; i++)
		    {
		        line = lines[i];
		        r = LicenseRecord.parse(line);
		        if (r == null)
		        {
		            Log.w(TAG, "Discard invalid record - \"" + line + "\"");
		        }
		        else
		        {
		            m_recordVector.add(r);
		        }
		    }
		}
		
		// If no stored server records were found then fall back on the global parameters
		// "License1", "License2", ... until the first missing one.
		
		if (m_recordVector.size() <= 0)
		{
		    Log.d(TAG, "No server license records found, use global parameters");
		    // Parameters are read in order, stopping at the first absent or empty one; a value
		    // that does not parse is skipped without ending the loop.
		    for (i = 1; true; i++)
	        {
		        value = CityIdApplication.getGlobalParam("License" + i);
	            if ((value == null) || (value.length() <= 0))
	                break;
	        
	            r = LicenseRecord.parse(value);
	            if (r == null)
	            {
	                Log.w(TAG, "Discard invalid record from global parameters - \"" + value + "\"");
	            }
	            else
	            {
	                m_recordVector.add(r);
	            }
	        }
		}
		
		return rval;
	}

	/**
	 * Reads the "License1", "License2", … headers until the first absent one; it does not persist
	 * them, so write is needed to save them. For example, a valid License1 and an invalid License2
	 * leave one record cached and return -8.
	 */
	public int set(URLConnection http)
	{
	    int rval = 0;
	    String value = null;
	    LicenseRecord r;
        int i;
	    
		m_recordVector.clear();
		
		for (i = 1; true; i++)
		{
		    value = http.getHeaderField("License" + i);
		    if (value == null)
		        break;
		    
		    r = LicenseRecord.parse(value);
		    if (r == null)
		    {
		        // An invalid record fails the whole set
		        rval = -8;
		        // Records parsed before the bad one stay in the cache.
		        break;
		    }
		    else
		    {
		        m_recordVector.add(r);
		    }
		}
		
		// A response with no "License1" header also fails with -8.
		if (m_recordVector.size() <= 0)
		    rval = -8;
		
		return rval;
	}
	
	public int getNumLicenses()
	{
	    return m_recordVector.size();
	}
	
	/**
	 * Returns the licenseIndex-th record, counting from zero, whose plan equals sku, or null if
	 * there are fewer matches. With plans [A, B, A], sku A and index 1 give the third record; a
	 * negative index acts like 0.
	 */
	public LicenseRecord getLicenseRecord(String sku, int licenseIndex)
	{
	    LicenseRecord rval = null;
	    LicenseRecord r;
	    int i,num,licenseCount;
	    
	    licenseCount = licenseIndex;
	    num = m_recordVector.size();
	    for (i = 0; i < num; i++)
	    {
	        r = m_recordVector.get(i);
	        if (r.plan.equals(sku))
	        {
	            if (licenseCount <= 0)
	            {
	                rval = r;
	                break;
	            }
	            else
	            {
	                licenseCount--;
	            }
	        }
	    }
	    
	    return rval;
	}
	
	/**
	 * Returns the price of the first record with plan "1-1", term SUBSCRIBE and period SUB; a
	 * record that matches but holds a negative price also leads to the 199 fallback.
	 */
	public int getMonthlySubPrice()
	{
	    int rval = -1;
	    LicenseRecord r;
	    int i,num;
	    
	    num = m_recordVector.size();
	    for (i = 0; i < num; i++)
	    {
	        r = m_recordVector.get(i);
	        if (r.plan.equals("1-1") && (r.term == SUBSCRIBE) && (r.period == SUB))
	        {
	            rval = r.price;
	            break;
	        }
	    }
	    
	    if (rval < 0)
	    {
	    	Log.e(TAG, "Failed to find monthly license - set default price");
	    	rval = 199;
	    }
	    
	    return rval;
	}
	
	/**
	 * Returns -1 when the text does not match the pattern, because parse with a ParsePosition
	 * returns null; a null s throws inside the try and also gives -1. Day and month names are
	 * matched in the default locale.
	 */
	public static long parseDateString(String s)
    {
        long rval = -1;
        SimpleDateFormat df;
        Date gmt;
        ParsePosition pos; 

        df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ");
        pos = new ParsePosition(0);
        gmt = null;
        
        try
        {
            gmt = df.parse(s, pos);
        }
        catch (Exception e) { }

        if (gmt != null)
        {
            // Integer division drops the milliseconds.
            rval = gmt.getTime() / 1000;
        }

        return rval;
    }
}
