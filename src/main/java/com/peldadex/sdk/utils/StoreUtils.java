/*
 * Reads and writes simple values in one private SharedPreferences file, and each write is
 * committed synchronously.
 */
package com.peldadex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * sp存储工具类
 */

public class StoreUtils {
    //SharedPreferences缓存数据类
    private static SharedPreferences sp;

    /**
     * 获取默认的SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // The file is opened once and cached in a static field, so the Context of the first call
        // picks the file and later contexts are ignored. The name is the package name followed
        // directly by peldadex_preferences with no separator, and mode 0 is MODE_PRIVATE.
        if (sp == null) {
            //默认名称以包名加固定字符串组成，现在是xmgame_preferences
            sp = context.getSharedPreferences(context.getPackageName() + "peldadex_preferences", 0);
        }
        return sp;
    }

    /**
     * 存int 类型
     * @param val
     */
    public static void putInt(Context context, String key, int val) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // commit writes before returning and reports success as a boolean, which these setters do
        // not read.
        editor.putInt(key, val);
        //同步的存储
        editor.commit();
    }

    /**
     * 取int
     * 如果没有取到这retVal
     */
    public static int getInt(Context context, String key, int retVal) {
        SharedPreferences sharedPre = getSharedPreferences(context);
        return sharedPre.getInt(key, retVal);
    }

    /**
     * 取String 类型
     */
    public static String getString(Context context, String key) {
        SharedPreferences sharedPre = getSharedPreferences(context);
        // A missing key reads as "", not null.
        return sharedPre.getString(key, "");
    }

    /**
     * 存为boolean类型
     */
    public static void putBoolean(Context context, String key, boolean val) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, val);
        //同步的存储
        editor.commit();
    }

    /**
     * 取boolean 类型
     */
    public static boolean getBoolean(Context context, String key, boolean retVal) {
        SharedPreferences sharedPre = getSharedPreferences(context);
        return sharedPre.getBoolean(key, retVal);
    }

    /**
     * 以键值的方式存入数据
     */
    public static void putString(Context context, String key, String val) {
        // Empty keys or values are not stored, so passing "" cannot clear a key and the earlier
        // value stays.
        if (TextUtils.isEmpty(val) || TextUtils.isEmpty(key)){
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, val);
        editor.commit();
    }
}
