/*
 * A two-valued request outcome, carried in the status field of RequestResult.
 */
package com.peldadex.sdk.utils.network;

/**
 * OK：HTTP 200；IO_ERROR：无网络、连接失败或其它状态码
 */
public enum NetworkSuccessStatus {
    OK,
    IO_ERROR
}
