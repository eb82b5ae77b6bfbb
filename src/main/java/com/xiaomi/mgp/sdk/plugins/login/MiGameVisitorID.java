/*
 * Provides a persistent random identifier for guest logins. init must run first to create the
 * singleton and bind the default SharedPreferences. getID returns the id cached in a static field;
 * failing that it uses the stored preference, and failing that it generates and commits a new
 * random UUID. reInit discards both the cached and the stored id, so the next getID creates a
 * fresh one.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

/**
 * 用于SDK中的游客身份登录使用的unionId
 */

public class MiGameVisitorID {

    /**
     * 默认保存unionId的key值
     */
    private static final String DEFAULT_DEVICE_ID = "peldadex_union_id";
    /**
     * 日志显示使用的TAG
     */
    private static final String TAG = "VisitorID";
    private static volatile MiGameVisitorID sInstance = null;
    /**
     * 游客登录所使用的unionId
     */
    private static String sUnionId = null;

    private static SharedPreferences preferences = null;

    /**
     * Private constructor; use init() and getInstance().
     */
    private MiGameVisitorID() {
    }


    /**
     * Returns the first line of the named file, or null if the file is missing, unreadable or
     * empty; read errors are swallowed.
     */
    private String checkFile(String fileName) {

        String str = null;
        BufferedReader br = null;
        try {
            File f = new File(fileName);
            br = new BufferedReader(new FileReader(f));
            str = br.readLine();
        } catch (Exception e) {
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return str;
    }

    /**
     * 返回VisitorID实例对象
     *
     * @return 单实例
     */
    public static MiGameVisitorID getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please call VisitorID.init() first");
        }
        return sInstance;
    }


    /**
     * 初始化VisitorID
     *
     * @param context 上下文
     */
    public static void init(Context context) {

        if (sInstance == null) {
            synchronized (MiGameVisitorID.class) {
                if (sInstance == null) {
                    sInstance = new MiGameVisitorID();
                }
            }
        }
        // The two checks are independent, so a later init with another context keeps the first
        // preferences.
        if (preferences == null) {
            synchronized (MiGameVisitorID.class) {
                if (preferences == null) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                }
            }
        }
    }


    /**
     * 清除旧的UUID
     */
    public static void reInit(Context context) {
        // Unlike init, this always replaces the instance and the preferences. Holders of the old
        // instance still share the static id and preferences.
        synchronized (MiGameVisitorID.class) {
            sInstance = new MiGameVisitorID();
        }

        synchronized (MiGameVisitorID.class) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        sUnionId = null;
        SharedPreferences.Editor editor = preferences.edit();

        // Stored as empty rather than removed; getID and hasID both treat empty as absent.
        editor.putString(DEFAULT_DEVICE_ID, "");
        editor.commit();
    }

    /**
     * 获取VisitorID
     *
     * @return String 唯一识别号
     */
    public String getID() {
        // The static cache is shared by every instance, including ones replaced by reInit.
        if (!TextUtils.isEmpty(sUnionId)) {
            return sUnionId;
        } else if (preferences == null) {
            Log.d(TAG, "Please call VisitorID.init() first");
            // Without init this returns an empty string and persists nothing.
            return "";
        }
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID, "");

        if (TextUtils.isEmpty(sUnionId)) {
            sUnionId = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DEFAULT_DEVICE_ID, sUnionId);
            // commit writes synchronously, so the id is on disk before it is returned.
            editor.commit();

            Log.d("VisitorID", "save mUnionId SharePref:" + sUnionId);
        }
        Log.d("VisitorID", "result mUnionId:" + sUnionId);

        return sUnionId;
    }

    /**
     * 判断是否已有了unionId
     */
    public boolean hasID() {
        // Never generates an id; it only loads the stored one into the cache. The preferences must
        // already be set by init or reInit.
        if (TextUtils.isEmpty(sUnionId)) {
            sUnionId = preferences.getString(DEFAULT_DEVICE_ID, null);
            if (TextUtils.isEmpty(sUnionId)) {
                return false;
            }
        }
        return true;
    }

}
