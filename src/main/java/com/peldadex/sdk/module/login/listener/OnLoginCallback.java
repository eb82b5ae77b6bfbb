/*
 * The three outcomes of phone login: success with a JSON data object, failure with a detail
 * string, or cancel.
 */
package com.peldadex.sdk.module.login.listener;

import org.json.JSONObject;

/**
 * 手机号登录结果回调
 */
public interface OnLoginCallback {

    void onLoginSuccess(int code, JSONObject data, String msg);

    void onLoginFailed(int code, String msg, String detail);

    void onLoginCancel(int code, String msg);
}
