/*
 * Describes one input event: an integer input id grouped by origin (core timers, admin SMS, user
 * actions, app events, server responses), the activity that raised it, a license id, an admin
 * message, and license end and next poll dates as text. inputName and inputID translate between
 * ids and lowercase names for the 39 assigned ids, and toString uses inputName for readable
 * output. Ids 12 and 27 are unassigned.
 */
package com.talmelix.cityid;

import com.talmelix.cityid.activity.CityIdActivity;

public class CityIdInput
{
	/**
	 * This is one more than the highest id, USER_BACK at 40. The unassigned 12 and 27 still count,
	 * so this is the size of the range 0 to 40 rather than a count of named inputs, and an id
	 * added above 40 needs this raised.
	 */
	public static final int NUM_INPUTS = 41;
	
	// CityIdCore Inputs (Don't change these)
	
	public static final int CORE_NOTIFY_CALLS = 0;
	public static final int CORE_CALL_WAKEUP = 1;
	public static final int CORE_WD_RETRY = 2;
	public static final int CORE_WD_LICENSE_EXPIRE = 3;
	public static final int CORE_WD_POLL = 4;

	// Admin SMS requests
	
	public static final int ADMIN_FREE_SMS = 5;
	public static final int ADMIN_FREEMKTG_SMS = 6;
	public static final int ADMIN_SUB_SMS = 7;
	public static final int ADMIN_UNSUB_SMS = 8;
	public static final int ADMIN_UNSUBDELAY_SMS = 9;
	public static final int ADMIN_VALIDATE_SMS = 10;
	public static final int ADMIN_PUSH = 11;
	
	// User requests
	
	public static final int USER_SUB = 13;
	public static final int USER_SUBTERM = 14;
	public static final int USER_UNSUB = 15;
	public static final int USER_DELAYUNSUB = 16;
	public static final int USER_DECLINE = 17;
	public static final int USER_REMIND = 18;
	public static final int USER_STATUS = 19;
	public static final int USER_CANCEL = 20;
	public static final int USER_LATER  = 21;
	public static final int USER_OK     = 22;
	public static final int USER_LOOKUP = 23;
	
	// Other
	
	public static final int CITYID_EXPIRED    = 24;
	public static final int EXHAUSTED		  = 25;
	public static final int APP_START         = 26;
	public static final int RECEIVED_PUSH     = 28;
	
	// Results from server requests (notifications)
	
	public static final int DOWNLOAD_DB          = 29;
	
	// Results from server requests (http upon a successful connection)
	
	public static final int SERVER_FREE_HTTP         = 30;
	public static final int SERVER_SUB_HTTP          = 31;
	public static final int SERVER_SUBTERM_HTTP      = 32;
	public static final int SERVER_UNSUB_HTTP        = 33;
	public static final int SERVER_DELAYUNSUB_HTTP   = 34;
	public static final int SERVER_SHUTDOWN_HTTP     = 35;
	
	/**
	 * User actions continue here at 36 to 40 after the server group, so past 35 the ids are no
	 * longer grouped by origin.
	 */
	public static final int USER_CANCEL_DB           = 36;
	public static final int USER_SUBOPTIONS          = 37; //sub from inside of app
	public static final int USER_UNSUBOPTIONS        = 38; //unsub from inside of app
	public static final int USER_ABOUT               = 39; //display about info
	public static final int USER_BACK                = 40; //change of mind
    
	/**
	 * Marks an unset value. The constructor puts it in inputID, source and licenseID, and
	 * inputID(String) returns it for any unmatched name.
	 */
	public static final int UNKNOWN = -1;
	
	/**
	 * Holds one of the id constants above or UNKNOWN; inputName and inputID(String) convert it to
	 * and from text.
	 */
	public int inputID;
	public int source;     // activity that generated input
	public CityIdActivity sourceActivity; // another way to identify source
	public int licenseID;
	public String adminMessage;
	/**
	 * Carried as plain text; nothing here parses or checks the dates.
	 */
	public String licenseEndDate;
	public String nextPollDate;

	public CityIdInput()
	{
		inputID = UNKNOWN;
		source  = UNKNOWN;
        sourceActivity = null;
		licenseID = UNKNOWN;
		// Strings start empty rather than null, so toString prints empty quotes for them instead
		// of the word null.
		adminMessage = "";
		licenseEndDate = "";
		nextPollDate = "";
	}
	
	/**
	 * sourceActivity is left out. A fresh object prints input : -1, because inputName falls back
	 * to the number, along with source and licenseID of -1 and empty quotes for the three strings.
	 */
	@Override
	public String toString()
	{
		String output = "{ ";
		
		output += "input : " + inputName(inputID);
		output += ", source : " + source;
		output += ", licenseID : " + licenseID;
		output += ", adminMessage : \"" + adminMessage + "\"";
		output += ", license end date : \"" + licenseEndDate + "\"";
		output += ", next poll date : \"" + nextPollDate + "\"";
		
		return output + " }";
	}
	
	/**
	 * Maps an id to its lowercase name. Any value without a case, such as 12, 27 or UNKNOWN, comes
	 * back as its decimal digits, so 12 gives "12" and -1 gives "-1".
	 */
	public static String inputName(int index)
	{
		String name;
		
		switch(index)
		{
	    case CityIdInput.CORE_CALL_WAKEUP:
	    name = "core_callWakeup";
	    break;
	    
	    case CityIdInput.CORE_NOTIFY_CALLS:
	    name = "core_notifyCalls";
	    break;
	    
	    case CityIdInput.CORE_WD_LICENSE_EXPIRE:
	    name = "core_wdLicenseExpire";
	    break;
	    
	    case CityIdInput.CORE_WD_POLL:
	    name = "core_wdPoll";
	    break;
	    
	    case CityIdInput.CORE_WD_RETRY:
	    name = "core_wdRetry";
	    break;
	    
        case CityIdInput.ADMIN_FREE_SMS:
        name = "admin_free_sms";
        break;
	    
	    case CityIdInput.ADMIN_FREEMKTG_SMS:
	    name = "admin_freemktg_sms";
	    break;
	    
	    case CityIdInput.ADMIN_SUB_SMS:
	    name = "admin_sub_sms";
	    break;
	    
	    case CityIdInput.ADMIN_UNSUB_SMS:
	    name = "admin_unsub_sms";
	    break;
	    
	    case CityIdInput.ADMIN_UNSUBDELAY_SMS:
	    name = "admin_unsubdelay_sms";
	    break;
	    
	    case CityIdInput.ADMIN_VALIDATE_SMS:
	    name = "admin_validate_sms";
	    break;
	    
	    case CityIdInput.ADMIN_PUSH:
	    name = "admin_push";
	    break;
	    
		case CityIdInput.USER_SUB:
		name = "user_sub";
		break;
		
		case CityIdInput.USER_SUBOPTIONS:
		name = "user_suboptions";
		break;
		
		case CityIdInput.USER_SUBTERM:
		name = "user_subterm";
		break;
		
		case CityIdInput.USER_UNSUB:
		name = "user_unsub";
		break;
		
		case CityIdInput.USER_UNSUBOPTIONS:
		name = "user_unsuboptions";
		break;
		
		case CityIdInput.USER_DELAYUNSUB:
		name = "user_delayunsub";
		break;
		
		case CityIdInput.USER_DECLINE:
		name = "user_decline";
		break;
		
		case CityIdInput.USER_REMIND:
		name = "user_remind";
		break;
		
		case CityIdInput.USER_STATUS:
		name = "user_status";
		break;
		
		case CityIdInput.USER_CANCEL:
		name = "user_cancel";
		break;
		
		case CityIdInput.USER_CANCEL_DB:
	    name = "user_cancel_db";
	    break;
		
		case CityIdInput.USER_LATER:
	    name = "user_later";
	    break;
	    
		case CityIdInput.USER_OK:
	    name = "user_ok";
	    break;
	    
		case CityIdInput.USER_LOOKUP:
		name = "user_lookup";
		break;
		
		case CityIdInput.USER_ABOUT:
		name = "user_about";
		break;
		
		case CityIdInput.USER_BACK:
		name = "user_back";
		break;
		
		case CityIdInput.CITYID_EXPIRED:
		name = "cityid_expired";
		break;
		
		case CityIdInput.EXHAUSTED:
	    name = "exhausted";
	    break;
	    
		case CityIdInput.APP_START:
		name = "app_start";
		break;
		
		case CityIdInput.RECEIVED_PUSH:
		name = "received_push";
		break;
		
		case CityIdInput.SERVER_FREE_HTTP:
		name = "server_free_http";
		break;
		
		case CityIdInput.DOWNLOAD_DB:
		name = "download_db";
		break;
		
		case CityIdInput.SERVER_SUB_HTTP:
		name = "server_sub_http";
		break;
		
		case CityIdInput.SERVER_SUBTERM_HTTP:
		name = "server_subterm_http";
		break;
		
		case CityIdInput.SERVER_UNSUB_HTTP:
		name = "server_unsub_http";
		break;
		
		case CityIdInput.SERVER_DELAYUNSUB_HTTP:
		name = "server_delayunsub_http";
		break;
		
		case CityIdInput.SERVER_SHUTDOWN_HTTP:
		name = "server_shutdown_http";
		break;
		
		default:
		// Also reached by negative values and by anything above 40.
		name = "" + index;
		}
		
		return name;
	}
	
    /**
     * Reverse of inputName: an exact, case-sensitive equals match against each name, with UNKNOWN
     * for anything else. For each of the 39 named ids, inputID(inputName(id)) returns id. The
     * numeric text that inputName gives for other values maps to UNKNOWN, so "12" yields -1. A
     * null argument throws NullPointerException at the first equals call.
     */
    public static int inputID(String inputName)
    {
        int id;
        
        // Every name is distinct, so the order of the tests does not change the result. A new
        // input needs a matching entry both here and in inputName.
        if (inputName.equals("core_notifyCalls")) id = CityIdInput.CORE_NOTIFY_CALLS;
        else if (inputName.equals("core_callWakeup")) id = CityIdInput.CORE_CALL_WAKEUP;
        else if (inputName.equals("core_wdRetry")) id = CityIdInput.CORE_WD_RETRY;
        else if (inputName.equals("core_wdLicenseExpire")) id = CityIdInput.CORE_WD_LICENSE_EXPIRE;
        else if (inputName.equals("core_wdPoll")) id = CityIdInput.CORE_WD_POLL;
        
        else if (inputName.equals("admin_free_sms")) id = CityIdInput.ADMIN_FREE_SMS;
        else if (inputName.equals("admin_freemktg_sms")) id = CityIdInput.ADMIN_FREEMKTG_SMS;
        else if (inputName.equals("admin_sub_sms")) id = CityIdInput.ADMIN_SUB_SMS;
        else if (inputName.equals("admin_unsub_sms")) id = CityIdInput.ADMIN_UNSUB_SMS;
        else if (inputName.equals("admin_unsubdelay_sms")) id = CityIdInput.ADMIN_UNSUBDELAY_SMS;
        else if (inputName.equals("admin_validate_sms")) id = CityIdInput.ADMIN_VALIDATE_SMS;
        else if (inputName.equals("admin_push")) id = CityIdInput.ADMIN_PUSH;
        
        else if (inputName.equals("user_sub")) id = CityIdInput.USER_SUB;
        else if (inputName.equals("user_subterm")) id = CityIdInput.USER_SUBTERM;
        else if (inputName.equals("user_unsub")) id = CityIdInput.USER_UNSUB;
        else if (inputName.equals("user_delayunsub")) id = CityIdInput.USER_DELAYUNSUB;
        else if (inputName.equals("user_decline")) id = CityIdInput.USER_DECLINE;
        else if (inputName.equals("user_remind")) id = CityIdInput.USER_REMIND;
        else if (inputName.equals("user_status")) id = CityIdInput.USER_STATUS;
        else if (inputName.equals("user_cancel")) id = CityIdInput.USER_CANCEL;
        else if (inputName.equals("user_later")) id = CityIdInput.USER_LATER;
        else if (inputName.equals("user_ok")) id = CityIdInput.USER_OK;
        else if (inputName.equals("user_lookup")) id = CityIdInput.USER_LOOKUP;
        
        else if (inputName.equals("cityid_expired")) id = CityIdInput.CITYID_EXPIRED;
        else if (inputName.equals("exhausted")) id = CityIdInput.EXHAUSTED;
        else if (inputName.equals("app_start")) id = CityIdInput.APP_START;
        else if (inputName.equals("received_push")) id = CityIdInput.RECEIVED_PUSH;
        else if (inputName.equals("download_db")) id = CityIdInput.DOWNLOAD_DB;
        
        else if (inputName.equals("server_free_http")) id = CityIdInput.SERVER_FREE_HTTP;
        else if (inputName.equals("server_sub_http")) id = CityIdInput.SERVER_SUB_HTTP;
        else if (inputName.equals("server_subterm_http")) id = CityIdInput.SERVER_SUBTERM_HTTP;
        else if (inputName.equals("server_unsub_http")) id = CityIdInput.SERVER_UNSUB_HTTP;
        else if (inputName.equals("server_delayunsub_http")) id = CityIdInput.SERVER_DELAYUNSUB_HTTP;
        else if (inputName.equals("server_shutdown_http")) id = CityIdInput.SERVER_SHUTDOWN_HTTP;
        else if (inputName.equals("user_cancel_db")) id = CityIdInput.USER_CANCEL_DB;
        else if (inputName.equals("user_suboptions")) id = CityIdInput.USER_SUBOPTIONS;
        else if (inputName.equals("user_unsuboptions")) id = CityIdInput.USER_UNSUBOPTIONS;
        else if (inputName.equals("user_about")) id = CityIdInput.USER_ABOUT;
        else if (inputName.equals("user_back")) id = CityIdInput.USER_BACK;
        else id = UNKNOWN;
        
        return id;
    }
}
