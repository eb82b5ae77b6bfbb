// Stand-in for the Shanyan one-tap sign-in SDK (com.chuanglan.shanyan_sdk), which no registry serves.
// No carrier is asked: init needs an app id, the number prefetch needs init, and loginAuth answers a
// fresh token once a number was prefetched; every step calls back at once.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager sInstance = new OneKeyLoginManager();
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
        listener.getPhoneInfoStatus(1022, json("number", "138****0000", "telecom", "CMCC", "protocolUrl", "about:blank"));
    }

    public void loginAuth(LoginAuthListener listener) {
        if (!prefetched) {
            listener.getLoginTokenStatus(1023, "no prefetched number");
            return;
        }
        listener.getLoginTokenStatus(1000, json("token", UUID.randomUUID().toString()));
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
