/*
 * Shared constants: negative error codes with SUCCESS as 0, notification and license timer values,
 * version strings, and event codes for the license request thread. Classes pick them up by
 * implementing the interface, as CityIdDataObj does.
 */
package com.talmelix.cityid;

public interface CityIdDefines {

    /**
     * Error codes
     */
    public static final int    ERROR            = -1;
    /**
     * Codes run from -1 down to -18 with no gaps or repeats, so each negative value names one
     * failure; a new code should continue at -19 to stay distinct.
     */
    public static final int    EBADPARM          = -2;
    public static final int    EEXPIRED        = -3;
    public static final int    EUNABLETOLOAD     = -4;
    public static final int    ENULL_PTR      = -5;
    public static final int      EFILE         = -6;
    public static final int          EREAD_ERROR      = -7;
    public static final int      EBADREC        = -8;
    public static final int    EFILENOTFOUND  = -9;
    public static final int        EMEMORY        = -10;
    public static final int    ENEEDMORETIME      = -11;
    public static final int    EWRONGVERSION  = -12;
    public static final int    ESERVERERROR      = -13;
    public static final int      EBUFFERTOOSMALL   = -14;
    public static final int    EKEYNOTFOUND    = -15;
    public static final int        EPARSEFAILED    = -16;
    public static final int    ECANCELLED        = -17;
    public static final int    EREQUESTFAILED  = -18;
    
    public static final int SUCCESS = 0;
    
    /**
     * Although it is not written final, an interface field is implicitly static final, so this
     * value cannot be changed at runtime.
     */
    public static boolean FREE_TRIAL_NOTIFY_ENABLED          = false;
    
    /**
     * Timer values
     */
    public static final int EXPIRE_NOTIFICATION_INTERVAL      = 3;  //days between expire notifications.
    public static final int MAX_EXPIRE_NOTIFICATIONS          = 10; //number of expiration notifications sent to user.
    public static final int NUM_EXPIRE_REMIND_ME_LATER_DISPLAY= 3;
    /**
     * 14*24*60*60 gives 1,209,600 seconds and 11*60*60 below gives 39,600, both well inside int
     * range.
     */
    public static final int POLL_STATE_INTERVAL               = 14*24*60*60;// 14 days in seconds
    public static final int LICENSE_RETRY_INTERVAL            = 11*60*60;   // 11 hours in seconds
    public static final int MAX_LICENSE_RETRIES               = 31;
    
    public static final int NOTIFICATION_ID_ADMIN_SMS             = 0;
	
    /***
     * Version values
     */
    public static final String CORE_VERSION                  = "2.2";
    public static final String CLIENT_MAJOR_MINOR            = "1.0";
    public static final String CITYID_SKU                    = "1-1"; 

    /*
     * License Request thread control
     */
    public static final int EVENT_DONE              = 0;
    public static final int EVENT_STATUS            = 1;
    public static final int EVENT_ERROR             = 2;
    public static final int EVENT_ERROR_FILE        = 3;
    public static final int EVENT_ERROR_NETWORK     = 4;

}
