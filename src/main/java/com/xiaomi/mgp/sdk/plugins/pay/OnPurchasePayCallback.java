/*
 * Outcomes of a plugin payment, tagged with channel id; success carries the receipt JSON, failure
 * and cancel an error code.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import org.json.JSONObject;

/**
 * 支付插件结果: 插件 -> PayProxy
 */
public interface OnPurchasePayCallback {

    void onPaymentSuccess(int channelId, JSONObject receipt, String msg);

    void onPaymentFailed(int channelId, int errorCode, String msg);

    void onPaymentCancel(int channelId, int errorCode, String msg);
}
