/*
 * Builds a payload of token, userId and appId on the calling thread, then submits it from the SDK
 * thread pool. The boolean the proxy returns is written to preferences, so a failed submit
 * overwrites the flag with false.
 */
package com.peldadex.sdk.utils;

import android.util.Log;

import com.peldadex.sdk.PeldaDexProxy;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.bean.UToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后把游戏自己的隐私协议同意状态提交给服务器（需要已登录的token），结果记在peldadex_sdk_privacy_state
 */
public class PrivacyUtils {

    public static void privacyUpdate() {
        final UToken token = PeldaDexSDK.getInstance().getUToken();
        if (!PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted() || token == null) {
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("token", token.getToken());
            json.put("userId", token.getUserID());
            // appId is joined with an empty string so the payload carries it as a string.
            json.put("appId", PeldaDexSDK.getInstance().getAppID() + "");
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the payload fails, nothing is submitted and the stored flag keeps its
            // previous value.
            return;
        }
        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                boolean result = PeldaDexProxy.submitPrivacyParams(json);
                Log.d("PeldaDexSDK", "privacyUpdate result:" + result);
                SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).putBoolean("peldadex_sdk_privacy_state", result);
            }
        });
    }
}
