/*
 * Holds the server session tokens and keys for the signed-in user and mirrors them in an
 * AES-encrypted JSON file in the app's files directory. getInstance loads the file on first use.
 * parse builds a new instance from server JSON, makes it the singleton and rewrites the file.
 * updateToken and updateServerToken change the current instance and persist it again. reset
 * deletes the file and forgets the instance.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.AESEncryption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public class MiToken {
    private static MiToken mInstance = null;
    private long userId;
    private String refreshToken;
    private String serverToken;
    private String aesKey;
    private String signKey;

    private static String TOKEN_DISK_NAME = ".miofficialgame";
    private static String TOKEN_AES_KEY = "TOKEN_AES_KEY_16";

    /**
     * The full JSON is kept so that saves write back every key it had, not only the fields held
     * here.
     */
    private JSONObject mTokenObject;


    /**
     * Returns null if resolving the application files directory throws; callers treat that as no
     * storage.
     */
    private static File getDiskFile() {
        File diskFile = null;
        try {
            diskFile = new File(MiGameSdk.getInstance().getApplication().getFilesDir(), TOKEN_DISK_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diskFile;
    }

    public static MiToken getInstance() {
        if (mInstance == null) {
            synchronized (MiToken.class) {
                if (mInstance == null) {
                    File diskFile = getDiskFile();
                    // With no file the instance stays null, so each later call checks the disk
                    // again.
                    if (diskFile == null || !diskFile.exists()) {
                        mInstance = null;
                    } else {
                        // Sets mInstance through parse; if reading or decryption fails it stays
                        // null and getInstance returns null.
                        loadTokenFromLocal();
                    }
                }
            }
        }
        return mInstance;
    }

    public static void loadTokenFromLocal() {
        File diskFile = getDiskFile();
        if (diskFile == null || !diskFile.exists()) {
            return;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(diskFile, "r");
            // Reads the whole file into one buffer sized by its length.
            byte[] buffer = new byte[(int) randomAccessFile.length()];
            randomAccessFile.read(buffer);
            // Uses the same fixed key constant as saveToken2Local, so files written there decrypt
            // here.
            buffer = AESEncryption.Decrypt(buffer, TOKEN_AES_KEY.getBytes());
            String tokenJson = new String(buffer, "UTF-8");
            parse(new JSONObject(tokenJson));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                randomAccessFile.close();
            } catch (Exception e) {
            }
        }
    }

    public static MiToken parse(JSONObject jo) {
        MiToken miToken = null;
        if (jo == null) {
            return miToken;
        }
        miToken = new MiToken();
        miToken.userId = jo.optLong("userId");
        miToken.refreshToken = jo.optString("refreshToken");
        miToken.serverToken = jo.optString("token");
        miToken.aesKey = jo.optString("aesKey");
        miToken.signKey = jo.optString("signKey");

        miToken.mTokenObject = jo;
        mInstance = miToken;
        // Every parse rewrites the file, including the parse done while loading it.
        saveToken2Local(jo.toString());
        return mInstance;
    }

    public static void reset() {
        File diskFile = getDiskFile();
        if (diskFile != null && diskFile.exists()) {
            // Once the file is deleted, the next getInstance returns null until parse runs again.
            diskFile.delete();
        }
        mInstance = null;
    }

    private static void saveToken2Local(String jsonString) {
        File diskFile = getDiskFile();
        if (diskFile == null) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            // The file is overwritten in full each time; nothing is appended.
            byte[] buffer = AESEncryption.Encrypt(jsonString.getBytes(), TOKEN_AES_KEY.getBytes());
            fileOutputStream = new FileOutputStream(diskFile);
            fileOutputStream.write(buffer);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fileOutputStream.close();
            } catch (Exception e) {
            }

        }
    }

    public static MiToken updateToken(JSONObject jsonObject) {
        MiToken instance = null;
        if (mInstance == null) {
            // Returns null when no token is loaded; the JSON is not turned into a new instance
            // here.
            return instance;
        }
        try {
            // userId is left unchanged; only the four token and key fields are replaced.
            mInstance.refreshToken = jsonObject.optString("refreshToken");
            mInstance.serverToken = jsonObject.optString("token");
            mInstance.aesKey = jsonObject.optString("aesKey");
            mInstance.signKey = jsonObject.optString("signKey");

            mInstance.mTokenObject.put("refreshToken", mInstance.refreshToken);
            mInstance.mTokenObject.put("token", mInstance.serverToken);
            mInstance.mTokenObject.put("aesKey", mInstance.aesKey);
            mInstance.mTokenObject.put("signKey", mInstance.signKey);

            saveToken2Local(mInstance.mTokenObject.toString());

            instance = mInstance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getSignKey() {
        return signKey;
    }

    public long getUserId() {
        return userId;
    }

    public void updateServerToken(String token) {
        // Empty or null tokens are ignored and nothing is saved.
        if (!TextUtils.isEmpty(token)) {
            this.serverToken = token;
            try {
                mTokenObject.put("token", token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveToken2Local(mTokenObject.toString());
        }
    }

}
