/*
 * Purchase flow hooks: one before a channel pays an order, one with the final code and message.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;

/**
 * 支付流程的路由(CnPurchaseRouter)
 */
public interface IPurchaseListener {

    void onPurchasePreparing(Activity ctx, int payChannelId, MiGameOrder order);

    void onPurchaseCompleted(int channelId, int code, int platform, String message);
}
