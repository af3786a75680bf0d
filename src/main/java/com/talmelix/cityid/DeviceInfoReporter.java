/*
 * Builds one semicolon-separated text line of device build fields and writes it as the request
 * body on a connection the caller has created. The caller sets the URL and method and reads the
 * response; this class only sets the body headers and writes the bytes, returning 0 or a negative
 * code.
 */
package com.talmelix.cityid;

import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * Task that sends a report of static device settings to server
 */
public final class DeviceInfoReporter {

    /**
     * Send the device info
     * @return 0 if success, negative error code if failed
     */
    public static int sendDeviceInfo(HttpURLConnection connection) {
        String deviceInfo = "android.os.Build.*::CPU_ABI: " + TalmelixBuild.CPU_ABI + ";MANUFACTURER: "
                + TalmelixBuild.MANUFACTURER + ";BOARD: " + TalmelixBuild.BOARD + ";BRAND: " + TalmelixBuild.BRAND
                + ";DEVICE: " + TalmelixBuild.DEVICE + ";DISPLAY: " + TalmelixBuild.DISPLAY + ";FINGERPRINT: "
                + TalmelixBuild.FINGERPRINT + ";HOST: " + TalmelixBuild.HOST + ";ID: " + TalmelixBuild.ID + ";MODEL: "
                + TalmelixBuild.MODEL + ";PRODUCT: " + TalmelixBuild.PRODUCT + ";TIME: " + TalmelixBuild.TIME + ";TYPE: "
                + TalmelixBuild.TYPE + ";USER: " + TalmelixBuild.USER + ";CODENAME: " + TalmelixBuild.CODENAME
                + ";INCREMENTAL: " + Build.VERSION.INCREMENTAL + ";RELEASE: " + Build.VERSION.RELEASE + ";SDK_INT: "
                + TalmelixBuild.SDK + ";";
        // The result stays -20 when the write times out, becomes -13 for other I/O errors, and is
        // 0 only after the body is written and the stream closed.
        int retVal = -20;
        try {
            // getBytes uses the default charset, and Content-length is the byte count, not the
            // string length.
            byte[] body = deviceInfo.getBytes();
            connection.setRequestProperty("Content-length", "" + body.length);
            connection.setRequestProperty("Content-Type", "text/plain");
            // setDoOutput(true) is needed before getOutputStream, which otherwise throws
            // ProtocolException.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStream output = connection.getOutputStream();
            try {
                output.write(body);
                output.flush();
            } finally {
                output.close();
            }
            retVal = 0;
        }
        catch(SocketTimeoutException e) {
            // Timeout keeps the default error code
        }
        catch (IOException e) {
            e.printStackTrace();
            retVal = -13;
        }
        return retVal;
    }
}
