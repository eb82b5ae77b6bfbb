/*
 * Stand-in for OneTrack's utility: the current network type, as the device reports it.
 */
package com.xiaomi.onetrack;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OTUtil {
    public static String getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }
}
