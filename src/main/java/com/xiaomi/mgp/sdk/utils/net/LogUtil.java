/*
 * Logs text under the fixed tag MiGameSDK, pretty-printing a JSON array or object with a
 * four-space indent and falling back to the raw text.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogUtil {

    /**
     * 以缩进格式打印json;不是json时原样打印
     */
    public static void printJson(String tag, String json) {
        String message;
        try {
            String text = json.trim();
            message = text.startsWith("[") ? new JSONArray(text).toString(4) : new JSONObject(text).toString(4);
        } catch (Exception e) {
            message = json;
        }
        Log.i("MiGameSDK", tag + "\n" + message);
    }
}
