/*
 * Keeps a per-install visitor ID: a random UUID saved in the default SharedPreferences together
 * with a state flag. getID reads the ID, or creates and saves a new one, and updateVisitorState
 * replaces both values. init must run before getInstance, which throws otherwise, and the ID is
 * also cached in a static field shared by every instance.
 */
package com.peldadex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public class PeldaDexVisitorID {

    private static final String TAG = "PeldaDexSDK";
    /**
     * Volatile so the double-checked creation in init hands other threads a fully built instance.
     */
    private static volatile PeldaDexVisitorID sInstance;
    /**
     * Static and null until init or reInit runs; getID and updateVisitorState return early while
     * it is null.
     */
    private static SharedPreferences preferences = null;

    private static final String DEFAULT_VISITOR_STATE = "peldadex_union_state";

    private static final String DEFAULT_DEVICE_ID = "peldadex_union_id";

    /**
     * A stored false flag makes getID discard the stored ID and create a new one.
     */
    private boolean uState = true;

    /**
     * Static cache of the last ID read or written; hasID trusts it before reading preferences.
     */
    private static String sUnionId = null;

    // read unionId from file
    private String checkFile(String fileName) {
        String unionId = null;
        BufferedReader reader = null;
        try {
            File file = new File(fileName);
            reader = new BufferedReader(new FileReader(file));
            unionId = reader.readLine();
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return unionId;
    }

    // write unionId to file
    private void saveFile(String fileName, String unionId) {
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter writer = new FileWriter(file);
            writer.write(unionId);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static PeldaDexVisitorID getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please call VisitorID.init() first");
        }
        return sInstance;
    }


    public static void init(Context application) {
        // Init singleton
        if (sInstance == null) {
            synchronized (PeldaDexVisitorID.class) {
                if (sInstance == null) {
                    sInstance = new PeldaDexVisitorID();
                }
            }
        }

        // Init SharedPreference
        if (preferences == null) {
            synchronized (PeldaDexVisitorID.class) {
                if (preferences == null) {
                    preferences = PreferenceManager
                            .getDefaultSharedPreferences(application.getApplicationContext());
                }
            }
        }

    }

    /**
     * Unlike init, this always replaces the instance and preferences. It then clears the cache and
     * stores an empty ID, so the next getID creates a new UUID; commit writes synchronously.
     */
    public static void reInit(Context application) {
        // Init singleton
        synchronized (PeldaDexVisitorID.class) {
            sInstance = new PeldaDexVisitorID();
        }

        // Init SharedPreference
        synchronized (PeldaDexVisitorID.class) {
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(application.getApplicationContext());
        }

        // init sUnionId
        sUnionId = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEFAULT_DEVICE_ID, "");
        editor.commit();
    }

    /**
     * Get uuid.
     *
     * @return The stored visitor id, or a newly generated one.
     */
    public String getID() {
        if (preferences == null) {
            Log.d(TAG, "Please call VisitorID.init() first");
            return "";
        }

        // Every call rereads preferences, so the cached value never masks a newer stored one.
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID, "");
        uState = preferences.getBoolean(DEFAULT_VISITOR_STATE, true);
        // The stored ID is reused only when it is non-empty and its flag is true. For example,
        // after updateVisitorState(id, false) the next call saves a fresh UUID and resets the flag
        // to true.
        if (!TextUtils.isEmpty(sUnionId) && uState) {
            return sUnionId;
        } else {
            uState = true;
            sUnionId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DEFAULT_DEVICE_ID, sUnionId);
            editor.putBoolean(DEFAULT_VISITOR_STATE, true);
            editor.commit();
            Log.d(TAG, "save mUnionId SharePref[GET]:" + sUnionId);
            Log.d(TAG, "save visitorState SharePref[GET]:" + uState);
            return sUnionId;
        }
    }

    /**
     * True if VisitorID has been set, false otherwise
     */
    public boolean hasID() {
        boolean exists = false;
        // After reInit the cache is null and the stored value is "", so this returns false until
        // getID saves a new ID.
        if (TextUtils.isEmpty(sUnionId)) {
            sUnionId = preferences.getString(DEFAULT_DEVICE_ID, null);
            exists = TextUtils.isEmpty(sUnionId) ? false : true;
        } else {
            exists = true;
        }
        return exists;
    }

    /**
     * Set new unionId and visitor state into shared preferences
     *
     * @param visitorId    new unionId
     * @param visitorState new visitor state
     */
    public void updateVisitorState(String visitorId, boolean visitorState) {
        if (preferences == null) {
            Log.d(TAG, "Please call VisitorID.init() first");
            return;
        }
        // An empty string passes this check and is stored, and getID then treats it as missing and
        // replaces it.
        if (visitorId == null) {
            Log.d(TAG, "The parameter visitorId is null,please check and try again");
            return;
        }
        sUnionId = visitorId;
        uState = visitorState;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEFAULT_DEVICE_ID, sUnionId);
        editor.putBoolean(DEFAULT_VISITOR_STATE, uState);
        editor.commit();
        Log.d(TAG, "save mUnionId SharePref[UPDATE]:" + sUnionId);
        Log.d(TAG, "save mUnionState SharePref[UPDATE]:" + uState);
    }
}
