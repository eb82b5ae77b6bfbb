// Stand-in for the Shanyan one-tap sign-in SDK (com.chuanglan.shanyan_sdk), which no registry serves.
// No carrier is asked: the device's number is `phoneNumber` (a setting). init needs an app id, the
// number prefetch needs init and answers that number masked, and loginAuth answers a fresh token for
// it once a number was prefetched, kept in `issued` (token -> number) for the game's server to
// exchange once; every step calls back at once.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager sInstance = new OneKeyLoginManager();
    /** This device's phone number. */
    public static String phoneNumber = "13800000000";
    /** The tokens given out and not yet exchanged, with the number each was given for. */
    public static final Map<String, String> issued = new ConcurrentHashMap<>();
    private String appId;
    private boolean prefetched;

    public static OneKeyLoginManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.appId = appId;
        if (TextUtils.isEmpty(appId)) {
            listener.getInitStatus(1002, "appId is empty");
        } else {
            listener.getInitStatus(1022, "init success");
        }
    }

    public void clearScripCache(Context context) {
        prefetched = false;
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.getPhoneInfoStatus(1003, "not initialised");
            return;
        }
        prefetched = true;
        String masked = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
        listener.getPhoneInfoStatus(1022, json("number", masked, "telecom", "CMCC", "protocolUrl", "about:blank"));
    }

    public void loginAuth(LoginAuthListener listener) {
        if (!prefetched) {
            listener.getLoginTokenStatus(1023, "no prefetched number");
            return;
        }
        String token = UUID.randomUUID().toString();
        issued.put(token, phoneNumber);
        listener.getLoginTokenStatus(1000, json("token", token));
    }

    private static String json(String... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put(kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
