/*
 * Runs a single POST without the base class's V3 path or token refresh, so its V3 and refresh
 * hooks just return null. A reply counts as success when its "code" is 0, or is missing, since
 * optInt then defaults to 0. On success the listener gets code 1 with the whole reply; otherwise
 * it gets a failure.
 */
package com.xiaomi.mgp.sdk.utils.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionTar extends Connection {
    @Override
    public String createV3RequestParams(JSONObject jsonObj) {
        return null;
    }

    @Override
    public String parseV3Response(String encryptResponse) {
        return null;
    }

    @Override
    public String refreshToken2Token() {
        return null;
    }

    @Override
    public RequestResult execute(JSONObject paramObject, boolean paramBoolean) {
        // This method adds no api code or data to the returned result; callers receive those
        // through the listener.
        RequestResult result = doPost(paramObject, paramBoolean);
        if (result.mStatus != NetworkSuccessStatus.OK) {
            setResult(result.responseCode, null, "failed");
        } else {
            try {
                JSONObject jsonResponse = new JSONObject(result.mContent);
                int code = jsonResponse.optInt("code");
                if (code != 0) {
                    setResult(code, null, "failed");
                } else {
                    setResult(1, jsonResponse, "success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                setResult(result.responseCode, null, "failed");
            }
        }
        return result;
    }
}
