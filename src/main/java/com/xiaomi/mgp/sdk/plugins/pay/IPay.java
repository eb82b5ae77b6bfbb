/*
 * Payment plugin contract: PluginParams instantiates each one from the "pay" section by
 * reflection, so a public no-argument constructor is needed; pay reports through
 * OnPurchasePayCallback and queryProducts through the PayProxy listener.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

/**
 * 支付插件,按渠道id登记在 osdk_plugins.json 中
 */
public interface IPay {

    void init(Activity activity, SDKConfigurations configurations);

    void pay(Activity activity, MiGameOrder order, OnPurchasePayCallback callback);

    void queryProducts(Activity activity, List<String> productIds, PayProxy.OnQueryProductsListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
