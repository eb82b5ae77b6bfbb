/*
 * Callback surface through which PeldaDexSDK delivers channel and server outcomes: login, account
 * switching, logout, token authorization, tourist binding, sharing, privacy, product lists and
 * payments. Codes are ints; payloads are strings, tokens, orders or product maps keyed by string.
 */
package com.peldadex.sdk.base;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.bean.UToken;

import java.util.Map;

/**
 * PeldaDexSDK把渠道和服务器的结果交给它；PeldaDexPlatform.init安装的实现再转给游戏
 */
public interface IXMGameSDKListener {
    void onResult(int code, String msg);

    void onLoginResult(String result);

    void onSwitchAccount();

    /**
     * Overload carrying the switch result string; the no-argument form carries none.
     */
    void onSwitchAccount(String result);

    void onLogout(int code, String msg);

    void onAuthResult(UToken token);

    void onTouristBindCompleted(UToken token);

    void onFirstTouristLogin();

    void onShareCallback(int code, String msg);

    void onPrivacyCallback(int code, String msg);

    void onFetchProductCallback(int code, Map<String, PeldaDexProduct> products);

    void onRechargeCallback(int code, PeldaDexOrder order);

    void onSinglePayResult(int code, PeldaDexOrder order);

    void onCustomInitResult(String msg);
}
