/*
 * Result of a bind request: JSON data on success, code and message on failure.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface BindDataListener {

    void onBindDataSuccess(int code, JSONObject data, String msg);

    void onBindDataFailed(int code, String msg);
}
