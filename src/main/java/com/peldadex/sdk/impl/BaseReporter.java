package com.peldadex.sdk.impl;

import com.peldadex.sdk.IReporter;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上报分析
 */
public abstract class BaseReporter implements IReporter {

    /**
     * onResume 回调。
     */
    public abstract void onResume();

    /**
     * onPause 回调。
     */
    public abstract void onPause();

    /**
     * 注册事件上报
     */
    public void reportRegister(String platform, boolean success, Map<String, Object> params) {
    }

    /**
     * 登录事件上报
     */
    public void reportLogin(String platform, boolean success, Map<String, Object> params) {
    }

    /**
     * 退出事件上报
     */
    public void reportQuit() { }

    /**
     * 支付事件上报
     */
    public void reportPurchase(
            String orderId,
            String productId,
            String productName,
            int amount,
            String currency,
            String price,
            int quantity,
            String payType,
            boolean success,
            Map<String, Object> params) {
    }

    /**
     * 激活事件上报
     */
    public void reportActivate(String eventName, Map<String, Object> params) {
    }

    /**
     * 自定义事件上报 (Map 参数) 。
     */
    public void reportCustom(String eventName, Map<String, Object> params) {
    }

    /**
     * 自定义事件上报 (JSON 参数) 。
     */
    public void reportCustom(String eventName, JSONObject params) {
    }
}
