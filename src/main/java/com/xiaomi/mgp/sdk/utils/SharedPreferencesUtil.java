/*
 * Keeps SDK state in one SharedPreferences file, named by PREFS_NAME, behind a lazily created
 * singleton. The file is looked up again through MiGameSdk.getInstance().getApplication() on every
 * call and is never cached, so that application must exist before the first read or write. Reads
 * return the stored value or the caller's default, and each save opens an editor, writes one key
 * and commits it.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.SharedPreferences;

import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * SDK的SharedPreferences存取(用户、登录、实名等状态),上下文取自 MiGameSdk.getApplication()
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "migame_sdk_preferences";
    private static SharedPreferencesUtil mInstance;

    public static SharedPreferencesUtil getInstance() {
        // The second check inside the lock stops a thread that waited on the lock from replacing
        // the instance another thread has just made.
        if (mInstance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (mInstance == null) {
                    mInstance = new SharedPreferencesUtil();
                }
            }
        }
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
        return MiGameSdk.getInstance().getApplication().getSharedPreferences(PREFS_NAME, 0);
    }

    public String getString(String key) {
        // A missing key returns "", so callers cannot tell an absent key from a stored empty
        // string.
        return getPreferences().getString(key, "");
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void saveString(String key, String value) {
        // commit() writes on the calling thread before returning, and its boolean result is
        // dropped here.
        getPreferences().edit().putString(key, value).commit();
    }

    public void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public void saveLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public void saveBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }
}
