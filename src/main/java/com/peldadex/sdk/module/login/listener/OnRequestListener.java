/*
 * One method per request kind; each reports an int code and a message, and verify and check also
 * carry a JSON result.
 */
package com.peldadex.sdk.module.login.listener;

import org.json.JSONObject;

/**
 * 单次请求结果回调
 */
public interface OnRequestListener {

    void onVerifyCodeFinished(int code, JSONObject result, String msg);

    void onCheckPhoneFinished(int code, JSONObject result, String msg);

    void onBrowseWebFinished(int code, String msg);
}
