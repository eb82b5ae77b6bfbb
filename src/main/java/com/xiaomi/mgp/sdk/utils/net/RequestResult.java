/*
 * Holds one network call's outcome: transport status, raw body, HTTP code, API code, parsed JSON
 * and error message. The fields are package-private, so classes in this package such as
 * ConnectionV3 set and read them directly, while other callers use the getters.
 */
package com.xiaomi.mgp.sdk.utils.net;

import org.json.JSONObject;

/**
 * 返回数据，在connection里显示不同的错误信息给CommunicationManager
 * CommunicationManager解析出来给Callback
 */
public class RequestResult {
    NetworkSuccessStatus mStatus;
    /**
     * 网络返回内容
     */
    String mContent;
    /**
     * 网络返回状态码
     */
    int responseCode = -1;
    /**
     * Server API-level code, kept apart from responseCode, which stays -1 unless set; ConnectionV3
     * treats 1 as success and resets the token on 2009.
     */
    int mApiCode;
    JSONObject mResponseJson;
    String errorMsg;

    public String getContent() {
        return mContent;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public NetworkSuccessStatus getStatus() {
        return mStatus;
    }

    public int getmApiCode() {
        return mApiCode;
    }

    public JSONObject getmResponseJson() {
        return mResponseJson;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setmApiCode(int mApiCode) {
        this.mApiCode = mApiCode;
    }

    public void setmResponseJson(JSONObject mResponseJson) {
        this.mResponseJson = mResponseJson;
    }

    /**
     * Includes the whole body and JSON, so logged output can be long.
     */
    @Override
    public String toString() {
        return "RequestResult{" +
                "mStatus=" + mStatus +
                ", mContent='" + mContent + '\'' +
                ", responseCode=" + responseCode +
                ", mApiCode=" + mApiCode +
                ", mResponseJson=" + mResponseJson +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
