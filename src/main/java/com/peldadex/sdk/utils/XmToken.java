/*
 * Keeps one login session in a static field that is backed by a preferences entry. getInstance
 * lazily restores it from the stored JSON, parse replaces it, updateToken merges new credentials
 * into it through parse, and reset clears both the memory and the stored copy. The public static
 * methods that touch the session are synchronized on the class, so these steps do not interleave.
 */
package com.peldadex.sdk.utils;

import android.app.Application;
import android.text.TextUtils;

import com.peldadex.sdk.PeldaDexSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器登录（getToken_v3、touristLogin_v3）返回的会话：userID、token、aesKey、signKey、isTouristAccount。
 * 后续V3请求用它的token、aesKey加密和signKey签名。保存在sp里，重启后仍可读到；没有会话时getInstance返回null。
 */
public class XmToken {

    private static final String STORE_KEY = "peldadex_xm_token";
    /**
     * The cached session: null until it is loaded from preferences or set by parse, and cleared by
     * reset.
     */
    private static XmToken mInstance;

    private long userId;
    private String serverToken;
    private String aesKey;
    private String signKey;
    private boolean touristAccount;
    /**
     * The whole object is kept so that updateToken can rebuild the JSON and keep any fields beyond
     * the five parsed ones.
     */
    private JSONObject tokenObject;

    /**
     * Missing fields fall back to the opt defaults: userID 0, strings empty, isTouristAccount
     * false.
     */
    private static XmToken fromJson(JSONObject jo) {
        XmToken token = new XmToken();
        token.userId = jo.optLong("userID");
        token.serverToken = jo.optString("token");
        token.aesKey = jo.optString("aesKey");
        token.signKey = jo.optString("signKey");
        token.touristAccount = jo.optBoolean("isTouristAccount");
        token.tokenObject = jo;
        return token;
    }

    public static synchronized XmToken getInstance() {
        if (mInstance == null) {
            Application app = PeldaDexSDK.getInstance().getApplication();
            // When nothing is stored, the JSON is invalid or no Application is set, mInstance
            // stays null and each later call tries again.
            String stored = app == null ? "" : SharedPreferenceUtil.getInstance(app).getString(STORE_KEY);
            if (!TextUtils.isEmpty(stored)) {
                try {
                    mInstance = fromJson(new JSONObject(stored));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mInstance;
    }

    /**
     * 登录成功的返回成为当前会话并保存
     */
    public static synchronized XmToken parse(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        // The in-memory session is replaced before saving, so it updates even when save finds no
        // Application and persists nothing.
        mInstance = fromJson(jo);
        save(jo.toString());
        return mInstance;
    }

    /**
     * 绑定后服务器下发新的token和密钥，userID不变；没有当前会话时返回null
     */
    public static synchronized XmToken updateToken(JSONObject jo) {
        XmToken current = getInstance();
        if (current == null || jo == null) {
            return null;
        }
        try {
            // Works on a copy parsed from the string, so the current instance's tokenObject is
            // left unchanged.
            JSONObject merged = new JSONObject(current.tokenObject.toString());
            for (String key : new String[]{"token", "aesKey", "signKey", "isTouristAccount"}) {
                if (jo.has(key)) {
                    merged.put(key, jo.get(key));
                }
            }
            // userID is forced back to the current value even if the reply has another one; for
            // example, current {userID 5, token a, aesKey k1} merged with {token b, userID 9}
            // gives userID 5, token b, aesKey k1.
            merged.put("userID", current.userId);
            return parse(merged);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 会话失效：清除，之后getInstance返回null
     */
    public static synchronized void reset() {
        mInstance = null;
        Application app = PeldaDexSDK.getInstance().getApplication();
        if (app != null) {
            // commit writes synchronously, so the entry is removed from disk by the time reset
            // returns. The removal goes through StoreUtils directly because SharedPreferenceUtil
            // has no remove method.
            StoreUtils.getSharedPreferences(app).edit().remove(STORE_KEY).commit();
        }
    }

    private static void save(String json) {
        Application app = PeldaDexSDK.getInstance().getApplication();
        if (app != null) {
            SharedPreferenceUtil.getInstance(app).putString(STORE_KEY, json);
        }
    }

    public long getUserId() {
        return userId;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getSignKey() {
        return signKey;
    }

    public boolean isTouristAccount() {
        return touristAccount;
    }
}
