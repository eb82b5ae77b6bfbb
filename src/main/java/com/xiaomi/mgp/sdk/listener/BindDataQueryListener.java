/*
 * Result of a bind-status query: JSON data on success, otherwise a code and message.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface BindDataQueryListener {

    void onBindDataQuerySuccess(int code, JSONObject data, String msg);

    void onBindDataQueryFailed(int code, String msg);
}
