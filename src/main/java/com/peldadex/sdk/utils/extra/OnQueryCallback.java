/*
 * A single callback that gives the query's success flag and its receipt result.
 */
package com.peldadex.sdk.utils.extra;

/**
 * 订单状态查询结果
 */
public interface OnQueryCallback {
    void onQueryOrderCompleted(boolean suc, ReceiptsResult result);
}
