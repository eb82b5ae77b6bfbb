/*
 * Results come back as an int code plus a payload. The two visitor callbacks also hand over a
 * callback object that the game uses to answer.
 */
package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import java.util.Map;

/**
 * 游戏实现的回调,由 MiGamePlatform.init 传入
 */
public interface SDKListener {

    void onInitResult(int code, String msg);

    void onLoginResult(int code, MiGameUser user);

    void onLogoutResult(int code, String msg);

    void onGenerateVisitorResult(boolean isOldVisitor, OnVisitorRegisterCallback callback);

    void onPayResult(int code, int channelId, String orderId);

    /**
     * The game replies through callback.onVisitorLinkFinished with the success flag and its own
     * user id.
     */
    void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback);

    void onQueryProductsResult(int code, Map<String, MiGameProduct> products);

    void onShareResult(int code, String msg);
}
