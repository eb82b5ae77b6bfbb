/*
 * Analytics plugin contract with lifecycle hooks, login, register, link-user and purchase start
 * and finish events, logout, and custom events. The string reportCustom overload wraps its text in
 * a JSON object and forwards it to the JSONObject overload, so implementers write only that one.
 */
package com.peldadex.sdk.protocol;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.bean.UToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计插件（PluginFactory类型8，或PeldaDexPoints.registPlugin注册的第三方统计）
 */
public interface IPoint {
    void onInit();

    void onLoginStart();

    void onLoginFinished(UToken token, boolean isSuccess);

    void onRegister(UToken token, boolean isSuccess);

    void onLinkUser(String userId);

    void onLinkUserFinished(UToken token, boolean isSuccess);

    void onPurchaseStart();

    void onPurchaseFinished(PayParams params, boolean isSuccess);

    void onLogout();

    boolean isSupportMethod(String methodName);

    void reportCustom(String action, JSONObject params);

    /**
     * 文字描述的自定义事件，作为 {"description": ...} 上报
     */
    default void reportCustom(String action, String description) {
        JSONObject params = new JSONObject();
        try {
            params.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if put failed, in which case an empty object is sent.
        reportCustom(action, params);
    }

    void onResume();

    void onPause();

    void onDestory();
}
