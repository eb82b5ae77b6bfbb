/*
 * The possible network-layer outcomes of a single request.
 */
package com.xiaomi.mgp.sdk.utils.net;

/**
 * 一次请求的网络层状态
 */
public enum NetworkSuccessStatus {
    OK, NOT_OK, URL_NONE, IO_ERROR, NO_ANYMORE
}
