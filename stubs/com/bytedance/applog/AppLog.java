/*
 * Stand-in for the AppLog (ByteDance analytics) SDK: keeps each event in memory (`records`) and
 * logs it; no network. Device ids are made on this device at init.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class AppLog {
    private static final String TAG = "AppLog";
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private static String did;
    private static String iid;
    private static String ssid;
    private static String userUniqueId;

    public static void init(Context context, InitConfig config) {
        // Random UUIDs are made on the first init only and kept afterwards, whereas the real SDK
        // gets its device id by registering with its own server.
        if (did == null) {
            did = UUID.randomUUID().toString();
            iid = UUID.randomUUID().toString();
            ssid = UUID.randomUUID().toString();
        }
        record("init " + config);
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getSsid() {
        return ssid;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        record("user " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        record("event " + event + " " + params + " user=" + userUniqueId);
    }

    public static void onResume(Context context) {
        record("resume");
    }

    public static void onPause(Context context) {
        record("pause");
    }

    static void record(String line) {
        records.add(line);
        Log.d(TAG, line);
    }
}
