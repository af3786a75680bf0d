/*
 * Static helpers, with no instances, that reduce phone numbers to digits, build the Item-ID header
 * value from build constants, and ask ConnectivityManager whether the active network or the
 * high-priority mobile network is connected.
 */
package com.talmelix.cityid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Identity of this client and handset for the servers, and the network checks made before a
 * request.
 */
public final class ItemIdProvider implements CityIdConfig, CityIdDefines {

    private ItemIdProvider() {
    }

    /**
     * Keep only the digits of a phone number, e.g. "+1 (801) 555-0100" gives "18015550100".
     * @param number the number, may be null
     * @return the digits, "" for null
     */
    public static String normalizeNumber(String number) {
        // Any non-digit, including '+' and letters, is dropped; null and strings without digits
        // both give an empty string.
        StringBuilder digits = new StringBuilder();
        if (number != null) {
            for (int i = 0; i < number.length(); i++) {
                char ch = number.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    digits.append(ch);
                }
            }
        }
        return digits.toString();
    }

    /**
     * The Item-ID header: platform, product, client version, carrier, manufacturer and model,
     * e.g. "AND-CTY-1.0-VZW-maker-model".
     */
    public static String getItemId(Context context) {
        // The parts are joined with '-' in fixed order and none is escaped, so a '-' inside a
        // constant appears unchanged in the header.
        return ITEM_ID_PLATFORM + "-" + ITEM_ID_PRODUCT + "-" + CLIENT_MAJOR_MINOR + "-"
                + TalmelixBuild.CAR + "-" + TalmelixBuild.MAN + "-" + TalmelixBuild.MOD;
    }

    /** true when the active network is connected */
    public static boolean hasConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** true when the high-priority mobile network is connected */
    public static boolean isHipriConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the handset has no network of that type, which is
        // reported as false.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
        return info != null && info.isConnected();
    }
}
