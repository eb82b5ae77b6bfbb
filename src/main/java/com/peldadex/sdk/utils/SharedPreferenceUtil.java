/*
 * Process-wide singleton that forwards string and boolean reads and writes to StoreUtils, using
 * the application context captured on first access.
 */
package com.peldadex.sdk.utils;

import android.content.Context;

/**
 * 以实例方式使用的sp存储，数据存在StoreUtils的同一个文件里
 */
public class SharedPreferenceUtil {

    private static SharedPreferenceUtil instance;
    private final Context context;

    private SharedPreferenceUtil(Context context) {
        // Keeping the application context rather than the caller's context means an Activity
        // passed to getInstance is not retained.
        this.context = context.getApplicationContext();
    }

    public static synchronized SharedPreferenceUtil getInstance(Context context) {
        // Only the first call's context is used, and later contexts are ignored.
        if (instance == null) {
            instance = new SharedPreferenceUtil(context);
        }
        return instance;
    }

    /**
     * 没有存过时返回""
     */
    public String getString(String key) {
        return StoreUtils.getString(context, key);
    }

    public void putString(String key, String value) {
        StoreUtils.putString(context, key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return StoreUtils.getBoolean(context, key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        StoreUtils.putBoolean(context, key, value);
    }
}
