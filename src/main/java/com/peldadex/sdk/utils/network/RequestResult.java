/*
 * A plain holder whose fields are package-private and exposed only through getters, so both stay
 * null until they are set.
 */
package com.peldadex.sdk.utils.network;

/**
 * 一次请求的结果：状态和返回内容。字段由本包的Connection直接写入。
 */
public class RequestResult {
    NetworkSuccessStatus mStatus;
    String mContent;

    public NetworkSuccessStatus getStatus() {
        return mStatus;
    }

    public String getContent() {
        return mContent;
    }
}
