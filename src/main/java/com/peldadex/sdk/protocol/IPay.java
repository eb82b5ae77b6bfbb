/*
 * Pay plugin contract: capability check by method name, plain or custom-string payment, and
 * product lookup by a list of ids.
 */
package com.peldadex.sdk.protocol;

import com.peldadex.sdk.PayParams;

import java.util.List;

/**
 * 渠道支付插件（PluginFactory类型2）
 */
public interface IPay {
    boolean isSupportMethod(String methodName);

    void pay(PayParams params);

    void payCustom(PayParams params, String customStr);

    void fetchProducts(List<String> productIds);
}
