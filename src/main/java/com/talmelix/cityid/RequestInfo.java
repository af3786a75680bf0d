package com.talmelix.cityid;

import com.talmelix.cityid.activity.CityIdActivity;

public final class RequestInfo {
  
  public int input;
  public int source;
  public CityIdActivity activity;
  public int licenseId;
  public String adminMessage;
  public String licenseEndDate;
  public String nextPollDate;
  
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
    String r = "{ ";
    
    r += "input : ";
    
    switch (this.input) {
    case 0:
      r += "core_notifyCalls";
      break;
      
    case 1:
      r += "core_callWakeup";
      break;
      
    case 2:
      r += "core_wdRetry";
      break;
      
    case 3:
      r += "core_wdLicenseExpire";
      break;
      
    case 4:
      r += "core_wdPoll";
      break;
      
    case 5:
      r += "admin_free_sms";
      break;
      
    case 6:
      r += "admin_freemktg_sms";
      break;
      
    case 7:
      r += "admin_sub_sms";
      break;
      
    case 8:
      r += "admin_unsub_sms";
      break;
      
    case 9:
      r += "admin_unsubdelay_sms";
      break;
      
    case 10:
      r += "admin_validate_sms";
      break;
      
    case 11:
      r += "admin_push";
      break;
      
    case 13:
      r += "user_sub";
      break;
      
    case 14:
      r += "user_subterm";
      break;
      
    case 15:
      r += "user_unsub";
      break;
      
    case 16:
      r += "user_delayunsub";
      break;
      
    case 17:
      r += "user_decline";
      break;
      
    case 18:
      r += "user_remind";
      break;
      
    case 19:
      r += "user_status";
      break;
      
    case 20:
      r += "user_cancel";
      break;
      
    case 21:
      r += "user_later";
      break;
      
    case 22:
      r += "user_ok";
      break;
      
    case 23:
      r += "user_lookup";
      break;
      
    case 24:
      r += "cityid_expired";
      break;
      
    case 25:
      r += "exhausted";
      break;
      
    case 26:
      r += "app_start";
      break;
      
    case 28:
      r += "received_push";
      break;
      
    case 29:
      r += "download_db";
      break;
      
    case 30:
      r += "server_free_http";
      break;
      
    case 31:
      r += "server_sub_http";
      break;
      
    case 32:
      r += "server_subterm_http";
      break;
      
    case 33:
      r += "server_unsub_http";
      break;
      
    case 34:
      r += "server_delayunsub_http";
      break;
      
    case 35:
      r += "server_shutdown_http";
      break;
      
    case 36:
      r += "user_cancel_db";
      break;
      
    case 37:
        r += "user_suboptions";
        break;
        
    case 38:
        r += "user_unsuboptions";
        break;

    case 39:
        r += "user_about";
        break;
        
    case 40:
        r += "user_back";
        break;

    default:
      r += this.input;
    }
    
    r += ", source : " + this.source;
    
    r += ", licenseID : " + this.licenseId;
    
    r += ", adminMessage : \"" + this.adminMessage + "\"";
    
    r += ", license end date : \"" + this.licenseEndDate + "\"";
    
    r += ", next poll date : \"" + this.nextPollDate + "\"";
    
    r += " }";
    
    return r;
  }
}
