/*
 * Null-tolerant readers over org.json objects: each getter checks the object for null, then uses
 * the matching opt method with an empty, zero or false default.
 */
package com.peldadex.sdk.utils;

import org.json.JSONObject;

/**
 * 读取JSON字段，字段缺失或对象为null时返回默认值（""、0、false），不抛异常
 */
public class JsonParseUtil {

    public static String getString(JSONObject json, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so both cases give
        // an empty string.
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key, false);
    }
}
