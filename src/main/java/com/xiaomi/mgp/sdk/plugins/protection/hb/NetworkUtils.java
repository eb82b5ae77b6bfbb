/*
 * Static helpers that ask the system connectivity service about the active network and turn the
 * answer into a label or a yes/no result. Every method fetches the service again from the given
 * Context, keeps no state, and treats a missing service or no active network as no connection.
 * getAPNType maps the active network to NONE, WIFI, 4G, 3G or 2G. The other methods return the
 * type name, or whether a mobile, Wi-Fi or any network is available.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * Requires a non-null context, and does not test isAvailable, so an active network is labelled
     * even when it is unavailable. NONE is returned when there is no service or no active network,
     * and also for active types that are neither mobile nor Wi-Fi, such as Ethernet.
     */
    public static String getAPNType(Context context) {
        String netType = "NONE";
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return netType;
        }

        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }

        int nType = networkInfo.getType();
        // For mobile networks the subtype picks the generation. Roaming moves LTE and the listed
        // 3G subtypes down the chain, and a null TelephonyManager counts as not roaming.
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && (mTelephony == null || !mTelephony.isNetworkRoaming())) {
                netType = "4G";
            } else if ((nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0)
                    && (mTelephony == null || !mTelephony.isNetworkRoaming())) {
                netType = "3G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    && (mTelephony == null || !mTelephony.isNetworkRoaming())) {
                netType = "2G";
            } else {
                // Any subtype not matched above lands here, so 2G is the default. For example, LTE
                // while roaming fails the first test, matches neither subtype list, and ends as
                // 2G.
                netType = "2G";
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        }
        return netType;
    }

    /**
     * Returns the active network's type name, such as WIFI or MOBILE, only when that network is
     * available. Null means no context, no service or no available network, so callers must check
     * for null.
     */
    public static String getConnectedType(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        if (net != null && net.isAvailable()) {
            return net.getTypeName();
        }
        return null;
    }

    /**
     * True only when the active network is mobile and available. The check reads only the active
     * network, so an active Wi-Fi network makes this false.
     */
    public static boolean isMobileConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean mobileNetworkConnected = false;
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        if (net != null && net.getType() == ConnectivityManager.TYPE_MOBILE
                && net.isAvailable()) {
            mobileNetworkConnected = true;
        }
        return mobileNetworkConnected;
    }

    /**
     * The network type is not checked, so any available active network counts.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Same check as isMobileConnected, but against TYPE_WIFI.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean wifiNetworkConnected = false;
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();

        if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI
                && net.isAvailable()) {
            wifiNetworkConnected = true;
        }
        return wifiNetworkConnected;
    }

}
