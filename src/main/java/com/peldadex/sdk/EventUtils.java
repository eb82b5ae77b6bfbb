/*
 * Static helpers that turn SDK events into ReportSDK calls, each with a fixed event name such as
 * "login" or "purchase". Login and register events share tokenParams, which copies the token's
 * userID and code into a fresh map. Every other event sends an empty map. The methods keep no
 * state of their own and go through ReportSDK's singleton.
 */
package com.peldadex.sdk;

import android.util.Log;

import com.peldadex.sdk.bean.UToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 自有统计：把PeldaDexPoints的事件交给ReportSDK上报
 */
public class EventUtils {

    private static final String TAG = "PeldaDexSDK";

    public static void onInitEvent() {
        ReportSDK.getInstance().onCustomEvent("sdk_init", new HashMap<String, Object>());
    }

    public static void onCustomEvent(String eventName, HashMap<String, Object> params) {
        ReportSDK.getInstance().onCustomEvent(eventName, params);
    }

    public static void onLoginEvent(UToken token, boolean isNewRole) {
        Map<String, Object> params = tokenParams(token);
        params.put("isNewRole", isNewRole);
        // Login success is judged from the token itself (non-null and isSuc), while isNewRole only
        // goes into the params.
        ReportSDK.getInstance().onLoginEvent("login", token != null && token.isSuc(), params);
    }

    public static void onRegisterEvent(UToken token, boolean isSuccess) {
        // Unlike login, register success comes from the caller's flag, not from the token.
        ReportSDK.getInstance().onRegisterEvent("register", isSuccess, tokenParams(token));
    }

    public static void onLogoutEvent() {
        ReportSDK.getInstance().onCustomEvent("logout", new HashMap<String, Object>());
    }

    public static void onPurchaseEvent(PayParams params, boolean isSuccess) {
        // A null PayParams is logged as an error and nothing is reported.
        if (params == null) {
            Log.e(TAG, "onPurchaseEvent without pay params");
            return;
        }
        // The payment channel is the configured channel number as text and the content type is
        // empty. The price is cast to int, so 6.99 is sent as 6.
        ReportSDK.getInstance().onPurchaseEvent("purchase", "", params.getProductId(), params.getBuyNum(),
                String.valueOf(PeldaDexSDK.getInstance().getCurrChannel()), params.getCurrencyType(),
                (int) params.getPrice(), params.getOrderID(), isSuccess, new HashMap<String, Object>());
    }

    public static void onResume() {
        ReportSDK.getInstance().onCustomEvent("app_resume", new HashMap<String, Object>());
    }

    public static void onPause() {
        ReportSDK.getInstance().onCustomEvent("app_pause", new HashMap<String, Object>());
    }

    private static Map<String, Object> tokenParams(UToken token) {
        Map<String, Object> params = new HashMap<>();
        // A null token gives an empty map, so the event is still reported, just without user
        // fields.
        if (token != null) {
            params.put("userID", token.getUserID());
            params.put("code", token.getCode());
        }
        return params;
    }
}
