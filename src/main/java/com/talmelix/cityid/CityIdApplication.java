/*
 * Holds the process-wide Application singleton and the static helpers other components call
 * through it. These cover preferences in the "CityID" store, a lazily filled "globalparams" store,
 * license store queries, telephony identifiers, a cached HandsetState and a count of resumed
 * activities. Every static helper reaches the Context through the instance field set in the
 * constructor. They therefore work only after the application object exists and before onTerminate
 * clears it. License work is handed to LicenseRequestService by starting it with a
 * LicenseRequestParams extra.
 */
package com.talmelix.cityid;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talmelix.cityid.core.HandsetState;

import java.util.LinkedList;
import java.util.Queue;

public class CityIdApplication extends Application implements CityIdBase
{
    /**
     * Number of resumed activities, kept by setActivityResumed; AdminMessageService reads it to
     * decide whether to launch UI directly.
     */
    public static int activeCount = 0;
    /**
     * Last resumed activity; it is used only to tell whether a resume comes from a different
     * activity class, and every pause clears it.
     */
    private static Activity currentActivity = null;
    /**
     * Guards activeCount and currentActivity updates in setActivityResumed.
     */
    private static Object lock = new Object();
    private static int retryCount = 0;

    protected Queue queue = null;
    protected static CityIdApplication instance = null;

    /**
     * Single HandsetState shared by every caller of getHandsetState, created on first use.
     */
    private static HandsetState handsetState = null;
    
    /**
     * TalmelixBuild.initalize runs at process start, so CAR, HS_PARAM_TYPE and the copied Build
     * fields are set before receivers, services or initGlobalParams read them.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        SharedPreferences prefs = getSharedPreferences("CityID", MODE_PRIVATE);
        
        TalmelixBuild.initalize();
        String imsi = getImsi();
        String deviceId = getDeviceId2();
        String mdn = getPhoneNumber();
        
        String imsiList = prefs.getString("IMSI_LIST", "");
    }
    
    /**
     * The constructor runs before onCreate and publishes the instance that all static helpers
     * depend on.
     */
    public CityIdApplication()
    {
        super();
        instance = this;
        queue = new LinkedList();
    }
    
    @Override
    public void onTerminate()
    {
        instance = null;
    }
    
    /**
     * Reloads the license store on every call; it returns null when loading fails (logged through
     * describeError), otherwise whatever findLicense gives for the source and format.
     */
    public static LicenseRecord getLicense(String source, int format)
    {
        LicenseRecord lic = null;
        
        LicenseStore store = new LicenseStore(instance);
        int returnCode = store.loadLicenses();
        if (returnCode != 0)
        {
            Log.e("CityIdApplication","Failed to read license - " + describeError(returnCode));
        }
        else 
        {
            lic = store.findLicense(source, format);
        }
        
        return(lic);
    }

    public static String getImsi()
    {
        TelephonyManager tm = (TelephonyManager)instance.getSystemService(TELEPHONY_SERVICE);
        String id = tm.getSubscriberId();

        return(id);
    }

    public static String getDeviceId2()
    {
        TelephonyManager tm = (TelephonyManager)instance.getSystemService(TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();

        return(deviceId);
    }

    public static String getPhoneNumber()
    {
        TelephonyManager tm = (TelephonyManager)instance.getSystemService(TELEPHONY_SERVICE);
        String phoneNumber = tm.getLine1Number();
        phoneNumber = ItemIdProvider.normalizeNumber(phoneNumber);

        return(phoneNumber);
    }
    
    /**
     * Turns CityIdDefines codes into log text; a code not listed gives an empty string.
     */
    public static String describeError(int code)
    {
        String desc = "";
        
        switch(code)
        {
        case CityIdDefines.SUCCESS:
            desc = "Success";
            break;
        case CityIdDefines.ERROR:
            desc = "Unspecified error";
            break;
        case CityIdDefines.EBADPARM:
            desc = "Bad parameter";
            break;
        case CityIdDefines.EEXPIRED:
            desc = "Expired";
            break;
        case CityIdDefines.EUNABLETOLOAD:
            desc = "Unable to load";
            break;
        case CityIdDefines.ENULL_PTR:
            desc = "Null ptr";
            break;
        case CityIdDefines.EFILE:
            desc = "File error";
            break;
        case CityIdDefines.EREAD_ERROR:
            desc = "Read error";
            break;
        case CityIdDefines.EBADREC:
            desc = "Bad record";
            break;
        case CityIdDefines.EFILENOTFOUND:
            desc = "File not found";
            break;
        case CityIdDefines.EMEMORY:
            desc = "Out of memory";
            break;
        case CityIdDefines.ENEEDMORETIME:
            desc = "Need more time";
            break;
        case CityIdDefines.EWRONGVERSION:
            desc = "Wrong version";
            break;
        case CityIdDefines.ESERVERERROR:
            desc = "Server error";
            break;
        case CityIdDefines.EBUFFERTOOSMALL:
            desc = "Buffer too small";
            break;
        case CityIdDefines.EKEYNOTFOUND:
            desc = "Key not found";
            break;
        case CityIdDefines.EPARSEFAILED:
            desc = "Parse failed";
            break;
        case CityIdDefines.ECANCELLED:
            desc = "Cancelled";
            break;
        case CityIdDefines.EREQUESTFAILED:
            desc = "Request failed";
            break;
        }

        return(desc);
    }

    /**
     * Returns false both when the key is absent from the "CityID" store and when reading throws.
     */
    public static boolean getAppBoolean(String key)
    {
        boolean value = false;

        try
        {
            SharedPreferences prefs = instance.getSharedPreferences("CityID", MODE_PRIVATE);

            if (prefs != null)
            {
                value = prefs.getBoolean(key, false);
            }
        }
        catch (Exception e)
        {
            Log.d("CityIdApplication","Exception reading app boolean preference " + key);
        }       

        return(value);
    }

    /**
     * Same as getAppBoolean but for strings; a missing key and a failure both give "".
     */
    public static String getAppString(String key)
    {
        String value = "";
        
        try 
        {
            SharedPreferences prefs = instance.getSharedPreferences("CityID", MODE_PRIVATE);
            
            if (prefs != null)
            {
                value = prefs.getString(key, "");
            }
        }
        catch (Exception e)
        {
            Log.d("CityIdApplication","Exception reading app string preference " + key);
        }
        
        return(value);
    }
    
    /**
     * Returns 0 both for an empty store and for a store that failed to load.
     */
    public static int getLicenseCount()
    {
        int count = 0;
        
        LicenseStore store = new LicenseStore(instance);
        int returnCode = store.loadLicenses();
        if (returnCode != 0)
        {
            Log.e("CityIdApplication","Failed to read license - " + describeError(returnCode));
        }
        else
        {
            count = store.count();
        }
        
        return(count);
    }
    
    /**
     * 199 is returned when the license store cannot be loaded; otherwise the store's own monthly
     * price.
     */
    public static int getMonthlyPrice()
    {
        int price = 199;
        LicenseStore store = new LicenseStore(instance);
        int returnCode = store.loadLicenses();
        if (returnCode != 0)
        {
            Log.e("CityIdApplication","Failed to read license - " + describeError(returnCode));
        }
        else
        {
            price = store.getMonthlyPrice();
        }    
        return(price);
    }
    
    /**
     * The first call creates and loads the state. Later calls save pending changes and then reload
     * from storage for the current IMSI. On a load failure null is returned, but the cached object
     * is kept for the next call; on success mdn is refreshed from getPhoneNumber.
     */
    public static HandsetState getHandsetState()
    {
        HandsetState state = null;
        int returnCode;
        
        if (handsetState == null)
        {
            handsetState = new HandsetState(instance);
            returnCode = handsetState.loadState( getImsi() );
        }
        else
        {
            // Saving before loadState stops the reload from discarding unsaved changes made in
            // memory.
            if (handsetState.dirty)
            {
                handsetState.save();
            }
            
            returnCode = handsetState.loadState( getImsi() );
        }
        
        if (returnCode != 0)
        {
            Log.e("CityIdApplication","Failed to read handset state (" + describeError(returnCode) + ")");
        }
        else
        {
            handsetState.mdn = getPhoneNumber();
        
            state = handsetState;
        }
        
        return(state);
    }

    /**
     * commit writes at once; true means no exception was thrown while editing or committing.
     */
    public static boolean setAppBoolean(String key,boolean value)
    {
        boolean success = false;
        
        try 
        {
            SharedPreferences prefs = instance.getSharedPreferences("CityID", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            
            editor.putBoolean(key, value);
            editor.commit();
            success = true;
        }
        catch (Exception e)
        {
            Log.d("CityIdApplication","Exception setting app string preference " + key + " to " + value);
        }
        
        return(success);
    }

    public static boolean setAppString(String key,String value)
    {
        boolean success = false;
        
        try 
        {
            SharedPreferences prefs = instance.getSharedPreferences("CityID", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            
            editor.putString(key, value);
            editor.commit();
            success = true;
        }
        catch (Exception e)
        {
            Log.d("CityIdApplication","Exception setting app string preference " + key + " to " + value);
        }
        
        return(success);
    }

    /**
     * Any non-empty value other than "0" counts as on, so "1" gives true and "" or "0" give false.
     */
    public static boolean isBlindTrialMode()
    {
        String isBlind = getGlobalParam("Blind-Trial-Mode");
        
        boolean isBTm = ((isBlind != null)
                        && (isBlind.length() > 0)
                        && (!isBlind.equals("0")));
        
        return(isBTm);
    }
    
    /**
     * initGlobalParams writes "15" under this key, so a freshly set up store gives 15 unless
     * putGlobalParam has replaced it.
     */
    public static int getTrialLength()
    {
        String length = getGlobalParam("CityId-Trial-Length");
        
        if (length == null)
        {
            length = "15"; // default;
        }
        int trialLength = Integer.parseInt(length);
        return(trialLength);
    }
    
    /**
     * Fills "globalparams" from the lookup database title, read as CRLF-separated "name:value"
     * lines, then writes fixed defaults on top. The boolean key "1" marks the store as set up, and
     * the get and put helpers call this only while it is unset. It is set even when the lookup
     * fails to open, so this runs once per store.
     */
    private static void initGlobalParams()
    {  
        SharedPreferences params = instance.getSharedPreferences("globalparams", MODE_PRIVATE);
        SharedPreferences.Editor editor = params.edit();
        
        // Convert HS/PS Global Paramters from the Database Title
        CityIdLookup lookup = new CityIdLookup(instance);
        if (!lookup.openWithRetry())
        {
            Log.e("CityIdApplication","Failed to initialize lookup object");
        }
        else
        {
            String ps = lookup.getDbTitle();
            
            String[] nv_pairs = ps.split("\r\n");
            if (nv_pairs.length > 0)
            {
                for (int i = 0; i < nv_pairs.length; i++)
                {
                    // Only the first two colon-separated pieces are used, so "A: b" stores key "A"
                    // with value "b", "Url: x:y" stores just "x", and a line without a colon is
                    // skipped.
                    String nv_pair[] = nv_pairs[i].split(":");
                    
                    if (nv_pair.length >= 2)
                    {
                        editor.putString(nv_pair[0].trim(), nv_pair[1].trim());
                        Log.d("CityIdApplication","Added" + nv_pair[0].trim() + ":" + nv_pair[1].trim());
                    }    
                }
                editor.putBoolean("1", true);
                editor.commit();
            }
        }
        lookup.close();
        
        /* Hardcoded gp_params filling is here */
        editor.putString("NameId-Upsell", "0");
        // These values go into the same editor after the database pairs, so they override
        // same-named entries from the title.
        editor.putString("NameId-Free-Trial", "0");
        editor.putString("CityId-Trial-Length", "15");
        editor.putString("NameId-Trial-Length", "5");
        editor.putBoolean("1", true);
        
        // HS_PARAM_TYPE "2" or "3" turns blind trial mode on with Zero-Rated-Data "0"; any other
        // value, including the default "1", gives the reverse.
        if ( "2".equals(TalmelixBuild.HS_PARAM_TYPE) || "3".equals(TalmelixBuild.HS_PARAM_TYPE) )
        {
            editor.putString("Blind-Trial-Mode", "1");    
            
            editor.putString("Zero-Rated-Data", "0"); 
        }
        else
        {
            editor.putString("Blind-Trial-Mode", "0");  
            
            editor.putString("Zero-Rated-Data", "1");
        }
        editor.commit();
    }
    
    /**
     * The store is set up first, so initGlobalParams's defaults can never later overwrite a value
     * put here.
     */
    public static void putGlobalParam(String key, String value)
    {
        SharedPreferences params = instance.getSharedPreferences("globalparams", MODE_PRIVATE);
        
        if (params.getBoolean("1", false) == false)
        {
            initGlobalParams();
        }
        
        SharedPreferences.Editor edit = params.edit();
        edit.putString(key, value);
        edit.commit();        
    }
    
    /**
     * A missing key returns "", never null.
     */
    public static String getGlobalParam(String key)
    {
        String param = "";
        SharedPreferences params = instance.getSharedPreferences("globalparams", MODE_PRIVATE);
        
        if (params.getBoolean("1", false) == false)
        {
            initGlobalParams();
        }
        param = params.getString(key, "");
        
        return(param);
    }    
    
    /**
     * A resume increments the count only when the activity class differs from the last resumed
     * one, so one class resumed twice without a pause counts once; a pause always decrements and
     * clears currentActivity. Example: A resumes (1), A pauses (0), B resumes (1).
     */
    public static void setActivityResumed(Activity activity, boolean resumed)
    {
        synchronized(lock)
        {
            if (resumed == false) {
                currentActivity = null;
                activeCount--;
            }
            else {
                // If Activity resumed from different module
                if (currentActivity == null ||
                    (activity.getClass() != currentActivity.getClass())) {
                    activeCount++;

                }
                currentActivity = activity;
            }
        }
    }
    
    /**
     * The SKU is sent as "1-" plus the id, e.g. skuId 7 gives "1-7"; LicenseRequestService handles
     * the request asynchronously.
     */
    public static void startLicenseRequest(int operation, int skuId, int licenseId, int actionSource, boolean virginLicense)
    {
        Intent licIntent = new Intent(instance, LicenseRequestService.class);
        LicenseRequestParams licParams = new LicenseRequestParams();
        
        licParams.operation = operation;
        licParams.sku = "1" + '-' + skuId;
        licParams.licenseID = licenseId;
        licParams.actionSource = actionSource;
        licParams.virginLicense = virginLicense;
        licIntent.putExtra("1", licParams);
        instance.startService(licIntent);
    }
    
    /**
     * Short form that always sends virginLicense as false.
     */
    public static void requestLicense(int operation, int skuId, int licenseId, int actionSource)
    {
        startLicenseRequest(operation, skuId, licenseId, actionSource, false);
    }

    /**
     * Enables the UserLaunch activity component; DONT_KILL_APP keeps the running process alive
     * while the setting changes.
     */
    public static void enableUserLaunch()
    {
        PackageManager pm = instance.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName("com.talmelix.cityid","com.talmelix.cityid.activity.UserLaunch"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }

}
