/*
 * Hooks for the user flow: SDK init, the start and end of login and of account acquisition,
 * visitor login, center module clicks, teardown and the privacy request. PluginParams adds
 * CnUserRouter to the SDK's login listeners.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * 用户流程的路由(CnUserRouter)
 */
public interface IUserListener {

    void onInit();

    void onLoginUserStart(Activity ctx, int channelId, UserProxy.OnUserLoginListener callback);

    void onAcquireUserStart(Activity ctx);

    void onAcquireUserFinished(int state, int channelId, MiGameUser user);

    void onLoginVisitor(Activity ctx, int channelId, String channelAppId);

    void onLoginUserFinished(int state, int channelId, MiGameUser user);

    void onCenterModuleClicked(Activity ctx, CenterModel model);

    void onDestory();

    void onRequestPrivacy(Context context, OnRequestPrivacyCallback callback);
}
