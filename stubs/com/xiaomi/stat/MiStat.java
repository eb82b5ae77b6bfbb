/*
 * Stand-in for the Xiaomi stats SDK: keeps what it is given in memory and logs it; no network.
 */
package com.xiaomi.stat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiStat {
    private static final String TAG = "MiStat";
    /** Each call as one line: "initialize appId channel", "trackEvent dot {eventValue=v}". */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String line) {
        records.add(line);
        Log.i(TAG, line);
    }

    public static void initialize(Context context, String appId, String appKey, boolean internationalVersion, String channel) {
        record("initialize " + appId + " " + channel);
    }

    public static void setUploadNetworkType(int type) {
        record("setUploadNetworkType " + type);
    }

    public static void setExceptionCatcherEnabled(boolean enabled) {
        record("setExceptionCatcherEnabled " + enabled);
    }

    public static void trackEvent(String eventName, MiStatParams params) {
        record("trackEvent " + eventName + " " + params);
    }
}
