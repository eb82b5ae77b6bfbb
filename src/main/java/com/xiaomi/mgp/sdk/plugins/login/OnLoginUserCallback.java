/*
 * Three outcomes of a plugin login, each tagged with the channel id and a detail code; only
 * success carries extension JSON.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import org.json.JSONObject;

/**
 * 登录插件结果: 插件 -> UserProxy
 */
public interface OnLoginUserCallback {

    void onLoginUserSuccess(int channelId, int detailCode, JSONObject extension);

    void onLoginUserFailed(int channelId, int detailCode);

    void onLoginUserCancel(int channelId, int detailCode);
}
