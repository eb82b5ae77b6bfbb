/*
 * A single callback that reports a success flag and a list of product ids.
 */
package com.peldadex.sdk.utils.extra;

import java.util.ArrayList;

/**
 * 恢复订阅的结果：已订阅的商品id
 */
public interface OnSubscribesQueryCallback {
    void onResult(boolean result, ArrayList<String> productIds);
}
