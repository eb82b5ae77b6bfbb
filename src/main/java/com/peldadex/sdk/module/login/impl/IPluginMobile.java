/*
 * Contract for a login method: init receives a context and setup config, login starts the flow,
 * and quit ends it.
 */
package com.peldadex.sdk.module.login.impl;

import android.content.Context;

import com.peldadex.sdk.module.login.SetupConfig;

/**
 * 登录方式（网易易盾、闪验、短信验证码）
 */
public interface IPluginMobile {

    void init(Context context, SetupConfig config);

    void login(Context context);

    void quit(Context context);
}
