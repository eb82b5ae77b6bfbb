/*
 * Fallback IPay: isSupportMethod is always false; pay and payCustom log and report code 11 through
 * PeldaDexSDK.onResult; fetchProducts does nothing.
 */
package com.peldadex.sdk.plugin;

import android.util.Log;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.protocol.IPay;

import java.util.List;

/**
 * 没有配置支付插件时的底版：不支持任何方法，支付直接报告失败
 */
public class SimpleDefaultPay implements IPay {

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void pay(PayParams params) {
        Log.e("PeldaDexSDK", "no pay plugin, pay is not supported");
        PeldaDexSDK.getInstance().onResult(11, "no pay plugin");
    }

    @Override
    public void payCustom(PayParams params, String customStr) {
        // The custom string is dropped, so the result is the same as a plain pay.
        pay(params);
    }

    @Override
    public void fetchProducts(List<String> productIds) {
    }
}
