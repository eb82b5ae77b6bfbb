/*
 * Labels the active connection by checking three things in order: whether it is connected, then
 * its transport type, then the mobile subtype.
 */
package com.peldadex.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型：WIFI、4G、3G、2G、NONE
 */
public class NetWorkUtil {

    public static String getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, is still
        // reported as NONE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "NONE";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            // Every mobile subtype not listed above, including unknown ones, is reported as 3G.
            default:
                return "3G";
        }
    }
}
