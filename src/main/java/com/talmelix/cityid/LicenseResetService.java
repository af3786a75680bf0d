/*
 * Sends one license-reset request on the IntentService worker thread. It resolves the license
 * server URL, sets device identity headers and reads the status. Any non-200 result or exception
 * is logged, with no retry.
 */
package com.talmelix.cityid;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class LicenseResetService extends IntentService implements CityIdBase {
  
  public LicenseResetService() {
    super("LicenseResetService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      String serverUrl = CityIdApplication.getAppString("LICENSE_URL");
      // An empty LICENSE_URL falls back to the build target's server URL. An unknown target name
      // makes valueOf throw, and the catch logs it.
      if (serverUrl.length() <= 0) {
        serverUrl = Carrier.valueOf(TalmelixBuild.CAR.toUpperCase()).getServerUrl();
      }
      // The cast requires an https URL, so an http address such as VANILLAHTTP's throws here and
      // is logged.
      HttpsURLConnection conn = (HttpsURLConnection)new URL(serverUrl).openConnection();
      conn.setRequestProperty("Phone-Number", CityIdApplication.getPhoneNumber());
      conn.setRequestProperty("IMSI", CityIdApplication.getImsi());
      conn.setRequestProperty("IMEI", CityIdApplication.getDeviceId2());
      conn.setRequestProperty("Reset", CityIdApplication.getPhoneNumber());
      conn.setRequestProperty("Handset-OEM", TalmelixBuild.MAN);
      conn.setRequestProperty("Handset-Model", TalmelixBuild.MOD);
      // The request is sent here as a GET, since no method is set.
      int response = conn.getResponseCode();
      if (response != HttpURLConnection.HTTP_OK) {
        Log.e("LicenseResetService", "Request failed, server returned non-success code " +response);
      }
    } catch (Exception e) {
      Log.e("LicenseResetService", "Request failed - "+e.toString());
    }
  }
}
