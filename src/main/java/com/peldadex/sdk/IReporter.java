/*
 * Event sink that ReportSDK fans events out to after init has been called with the app, game and
 * channel identifiers. It covers activation, custom events, login, register, purchase, monitor and
 * quit.
 */
package com.peldadex.sdk;

import android.content.Context;

import com.peldadex.sdk.bean.MonitorBean;

import java.util.Map;

import org.json.JSONObject;

/**
 * ReportSDK的上报插件，report_plugins.json按类名配置，需有public无参构造
 */
public interface IReporter {
    void init(Context context, String appId, String gameId, String channel);

    void reportActivate(String gameOrgId, Map<String, Object> params);

    void reportCustom(String eventName, JSONObject params);

    /**
     * This overload takes a Map, the other a JSONObject, so callers can send parameters in either
     * form.
     */
    void reportCustom(String eventName, Map<String, Object> params);

    void reportLogin(String eventName, boolean status, Map<String, Object> params);

    void reportMonitor(boolean success, MonitorBean bean);

    void reportPurchase(String eventName, String contentType, String contentId, int contentNum, String paymentChannel,
                        String currency, int currencyAmount, String orderId, boolean status, Map<String, Object> params);

    void reportQuit();

    void reportRegister(String eventName, boolean status, Map<String, Object> params);
}
