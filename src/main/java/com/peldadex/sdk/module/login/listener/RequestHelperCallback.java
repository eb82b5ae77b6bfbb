/*
 * Requests the host performs. The verify-code and check-phone requests answer through the given
 * OnRequestListener, while requestBrowseWeb takes a request code instead of a listener.
 */
package com.peldadex.sdk.module.login.listener;

import org.json.JSONObject;

/**
 * 宿主提供的网络请求（验证码、校验手机号、打开网页）
 */
public interface RequestHelperCallback {

    void requestBrowseWeb(String url, JSONObject extra, int requestCode);

    void requestVerifyCode(String mobile, String areaCode, OnRequestListener listener);

    void requestCheckPhone(String mobile, String verifyCode, OnRequestListener listener);
}
