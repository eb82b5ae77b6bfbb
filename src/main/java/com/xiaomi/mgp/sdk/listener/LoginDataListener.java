/*
 * Result of a login data request: JSON data on success, otherwise a code and message.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface LoginDataListener {

    void onLoginDataSuccess(int code, JSONObject data, String msg);

    void onLoginDataFailed(int code, String msg);
}
