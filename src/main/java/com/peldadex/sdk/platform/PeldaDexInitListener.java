/*
 * Game-facing result callbacks for init, login, logout, privacy, sharing, account switching,
 * purchases, products, recharge, single payments, tourist login and binding, and destroy. Most
 * report an int code with a message, token, order, purchase or product map. onSwitchAccount,
 * onCustomInitResult, onDestroy and onFirstTouristLogin carry no code.
 */
package com.peldadex.sdk.platform;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.bean.UPurchase;
import com.peldadex.sdk.bean.UToken;

import java.util.Map;

/**
 * 游戏接收SDK结果的回调，由PeldaDexPlatform.init传入，在主线程回调
 */
public interface PeldaDexInitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, UToken token);

    void onLogout(int code, String msg);

    void onPrivacyResult(int code, String msg);

    void onShareResult(int code, String msg);

    void onSwitchAccount(UToken token);

    void onPurchaseResult(int code, String msg, UPurchase purchase);

    void onCustomInitResult(String data);

    void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products);

    void onPayResult(int code, String msg);

    void onResult(int code, String msg);

    void onRechargeResult(int code, PeldaDexOrder order);

    void onSinglePayResult(int code, PeldaDexOrder order);

    void onDestroy();

    void onFirstTouristLogin();

    void onTouristBindResult(int code, UToken token);
}
