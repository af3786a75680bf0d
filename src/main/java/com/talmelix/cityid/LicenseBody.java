/*
 * Sends a plain-text summary of the device's build properties as the body of an HTTP request.
 * SetLicenseBody sets the length and type headers and enables output before it opens the output
 * stream, since request properties cannot be changed once the connection is made. An IOException
 * is printed and swallowed, so callers get no sign that the body was not sent.
 */
package com.talmelix.cityid;

import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class LicenseBody
{
    private static final String ContentType = "text/plain";
 
    private static final String TAG = "LicenseBody";
 
    public static void SetLicenseBody(HttpURLConnection http)
    {
        String localSystemInfo = buildMessage();
        
        try
        {
            // The length comes from the same default-charset getBytes() call used for the write
            // below, so the header matches the bytes actually sent.
            http.setRequestProperty("Content-length", localSystemInfo.getBytes().length + "");
            http.setRequestProperty("Content-Type", ContentType);
            http.setDoOutput(true);
            http.setDoInput(true);
 
            // getOutputStream connects, which is why every header above has to be set first.
            OutputStream osw = http.getOutputStream();
            osw.write(localSystemInfo.getBytes());
            osw.flush();
            osw.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
	
    /**
     * Format is "android.os.Build.*::" followed by "NAME: value;" pairs, ending in ';'.
     * INCREMENTAL and RELEASE come straight from Build.VERSION; the rest come from TalmelixBuild.
     */
    private static String buildMessage()
    {
        return "android.os.Build.*::" +
                "CPU_ABI" + ": " + TalmelixBuild.CPU_ABI + ";" +
                "MANUFACTURER" + ": " + TalmelixBuild.MANUFACTURER + ";" +
                "BOARD" + ": " + TalmelixBuild.BOARD + ";" +
                "BRAND" + ": " + TalmelixBuild.BRAND + ";" +
                "DEVICE" + ": " + TalmelixBuild.DEVICE + ";" +
                "DISPLAY" + ": " + TalmelixBuild.DISPLAY + ";" +
                "FINGERPRINT" + ": " + TalmelixBuild.FINGERPRINT + ";" +
                "HOST" + ": " + TalmelixBuild.HOST + ";" +          
                "ID" + ": " + TalmelixBuild.ID + ";" +
                "MODEL" + ": " + TalmelixBuild.MODEL + ";" +       
                "PRODUCT" + ": " + TalmelixBuild.PRODUCT + ";" +
                "TIME" + ": " + TalmelixBuild.TIME + ";" +
                "TYPE" + ": " + TalmelixBuild.TYPE + ";" +
                "USER" + ": " + TalmelixBuild.USER + ";" +
                
                "CODENAME" + ": " + TalmelixBuild.CODENAME + ";" +
                "INCREMENTAL" + ": " + Build.VERSION.INCREMENTAL + ";" +
                "RELEASE" + ": " + Build.VERSION.RELEASE  + ";"+
                "SDK_INT" + ": " + TalmelixBuild.SDK  + ";" ;
    }
	
}
