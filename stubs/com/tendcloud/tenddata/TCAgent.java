/*
 * Stand-in for the TalkingData analytics SDK: keeps what it is given in memory and logs it; no network.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TCAgent {
    private static final String TAG = "TCAgent";
    /** Each call as one line: "onEvent dot label {k=v}", "onRegister ...", "onPageStart ...". */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private static String deviceId;

    private static void record(String line) {
        records.add(line);
        Log.i(TAG, line);
    }

    public static void init(Context context, String appId, String channel) {
        record("init " + appId + " " + channel);
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        record("setReportUncaughtExceptions " + enabled);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> map) {
        record("onEvent " + eventId + " " + label + " " + map);
    }

    /** The device's ANDROID_ID, or where it has none an id made once for this run. */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    public static void onRegister(String accountId, TDAccount.AccountType type, String name) {
        record("onRegister " + accountId + " " + type + " " + name);
    }

    public static void onPageStart(Context context, String page) {
        record("onPageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        record("onPageEnd " + page);
    }
}
