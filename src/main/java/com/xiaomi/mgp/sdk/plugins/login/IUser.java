/*
 * Login plugin contract; PluginParams creates implementations by reflection, so each needs a
 * public no-argument constructor, and login results return through OnLoginUserCallback.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;

/**
 * 登录插件,按渠道id登记在 osdk_plugins.json 中
 */
public interface IUser {

    void init(Activity activity, SDKConfigurations configurations);

    void login(Activity activity, OnLoginUserCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
