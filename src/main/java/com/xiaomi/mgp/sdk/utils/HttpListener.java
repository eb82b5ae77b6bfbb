/*
 * Request outcome: code, JSON data and message on success, code and message on failure.
 */
package com.xiaomi.mgp.sdk.utils;

import org.json.JSONObject;

/**
 * 网络请求结果,在主线程回调: code 1 成功
 */
public interface HttpListener {

    void onSuccess(int code, JSONObject data, String msg);

    void onFailed(int code, String msg);
}
