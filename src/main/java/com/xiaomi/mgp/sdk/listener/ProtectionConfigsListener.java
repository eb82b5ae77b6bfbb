/*
 * Result of fetching protection configs: JSON data and message on success, code and message on
 * failure.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface ProtectionConfigsListener {

    void onFetchProtectionConfigsSuccess(JSONObject data, String msg);

    void onFetchProtectionConfigsFailed(int code, String msg);
}
