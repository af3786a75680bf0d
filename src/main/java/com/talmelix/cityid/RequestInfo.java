/*
 * Holds one input to the state logic: the event code, its source, the raising activity, and
 * license data or an admin message text. Fields are public and filled in by callers. toString
 * renders them all on one line for logging.
 */
package com.talmelix.cityid;

import com.talmelix.cityid.activity.CityIdActivity;

public final class RequestInfo {
  
  /**
   * One of the CityIdInput codes; a code with no case in toString prints as the raw number.
   */
  public int input;
  public int source;
  public CityIdActivity activity;
  public int licenseId;
  public String adminMessage;
  public String licenseEndDate;
  public String nextPollDate;
  
  /**
   * Codes and ids default to -1 and texts to empty strings. toString therefore prints null for a
   * text field only when a caller assigns null.
   */
  public RequestInfo() {
    this.input = -1;
    this.source = -1;
    this.activity = null;
    this.licenseId = -1;
    this.adminMessage = "";
    this.licenseEndDate = "";
    this.nextPollDate = "";
  }
  
  @Override
  public final String toString() {
    // Example: input CORE_WD_POLL, source 4 and defaults otherwise give { input : core_wdPoll,
    // source : 4, licenseID : -1, adminMessage : "", license end date : "", next poll date : "" }.
    String r = "{ ";
    
    r += "input : ";
    
    // Each CityIdInput code must be a distinct compile-time constant int, or this switch will not
    // compile.
    switch (this.input) {
    case CityIdInput.CORE_NOTIFY_CALLS:
      r += "core_notifyCalls";
      break;
      
    case CityIdInput.CORE_CALL_WAKEUP:
      r += "core_callWakeup";
      break;
      
    case CityIdInput.CORE_WD_RETRY:
      r += "core_wdRetry";
      break;
      
    case CityIdInput.CORE_WD_LICENSE_EXPIRE:
      r += "core_wdLicenseExpire";
      break;
      
    case CityIdInput.CORE_WD_POLL:
      r += "core_wdPoll";
      break;
      
    case CityIdInput.ADMIN_FREE_SMS:
      r += "admin_free_sms";
      break;
      
    case CityIdInput.ADMIN_FREEMKTG_SMS:
      r += "admin_freemktg_sms";
      break;
      
    case CityIdInput.ADMIN_SUB_SMS:
      r += "admin_sub_sms";
      break;
      
    case CityIdInput.ADMIN_UNSUB_SMS:
      r += "admin_unsub_sms";
      break;
      
    case CityIdInput.ADMIN_UNSUBDELAY_SMS:
      r += "admin_unsubdelay_sms";
      break;
      
    case CityIdInput.ADMIN_VALIDATE_SMS:
      r += "admin_validate_sms";
      break;
      
    case CityIdInput.ADMIN_PUSH:
      r += "admin_push";
      break;
      
    case CityIdInput.USER_SUB:
      r += "user_sub";
      break;
      
    case CityIdInput.USER_SUBTERM:
      r += "user_subterm";
      break;
      
    case CityIdInput.USER_UNSUB:
      r += "user_unsub";
      break;
      
    case CityIdInput.USER_DELAYUNSUB:
      r += "user_delayunsub";
      break;
      
    case CityIdInput.USER_DECLINE:
      r += "user_decline";
      break;
      
    case CityIdInput.USER_REMIND:
      r += "user_remind";
      break;
      
    case CityIdInput.USER_STATUS:
      r += "user_status";
      break;
      
    case CityIdInput.USER_CANCEL:
      r += "user_cancel";
      break;
      
    case CityIdInput.USER_LATER:
      r += "user_later";
      break;
      
    case CityIdInput.USER_OK:
      r += "user_ok";
      break;
      
    case CityIdInput.USER_LOOKUP:
      r += "user_lookup";
      break;
      
    case CityIdInput.CITYID_EXPIRED:
      r += "cityid_expired";
      break;
      
    case CityIdInput.EXHAUSTED:
      r += "exhausted";
      break;
      
    case CityIdInput.APP_START:
      r += "app_start";
      break;
      
    case CityIdInput.RECEIVED_PUSH:
      r += "received_push";
      break;
      
    case CityIdInput.DOWNLOAD_DB:
      r += "download_db";
      break;
      
    case CityIdInput.SERVER_FREE_HTTP:
      r += "server_free_http";
      break;
      
    case CityIdInput.SERVER_SUB_HTTP:
      r += "server_sub_http";
      break;
      
    case CityIdInput.SERVER_SUBTERM_HTTP:
      r += "server_subterm_http";
      break;
      
    case CityIdInput.SERVER_UNSUB_HTTP:
      r += "server_unsub_http";
      break;
      
    case CityIdInput.SERVER_DELAYUNSUB_HTTP:
      r += "server_delayunsub_http";
      break;
      
    case CityIdInput.SERVER_SHUTDOWN_HTTP:
      r += "server_shutdown_http";
      break;
      
    case CityIdInput.USER_CANCEL_DB:
      r += "user_cancel_db";
      break;
      
    case CityIdInput.USER_SUBOPTIONS:
        r += "user_suboptions";
        break;
        
    case CityIdInput.USER_UNSUBOPTIONS:
        r += "user_unsuboptions";
        break;

    case CityIdInput.USER_ABOUT:
        r += "user_about";
        break;
        
    case CityIdInput.USER_BACK:
        r += "user_back";
        break;

    // Inputs without a label, including the default -1, print numerically.
    default:
      r += this.input;
    }
    
    r += ", source : " + this.source;
    
    r += ", licenseID : " + this.licenseId;
    
    // The three text fields are quoted, so an empty value shows as a pair of quotes instead of
    // vanishing.
    r += ", adminMessage : \"" + this.adminMessage + "\"";
    
    r += ", license end date : \"" + this.licenseEndDate + "\"";
    
    r += ", next poll date : \"" + this.nextPollDate + "\"";
    
    r += " }";
    
    return r;
  }
}
