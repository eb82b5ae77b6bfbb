/*
 * IPluginMobile for code-based login: init and quit only log, and login starts VCOauthActivity.
 */
package com.peldadex.sdk.module.login.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.activity.VCOauthActivity;

/**
 * 自有短信验证码登录：打开 VCOauthActivity，结果由 VCOauthPresenterCompl 上报
 */
public class MPVerifyMobile implements IPluginMobile {

    @Override
    public void init(Context context, SetupConfig config) {
        Log.d("MiGameSDK", "MPVerifyMobile call init");
    }

    @Override
    public void login(Context context) {
        Intent intent = new Intent(context, VCOauthActivity.class);
        // setFlags sets only the no-animation flag and adds no FLAG_ACTIVITY_NEW_TASK, so the
        // context passed to login is expected to be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void quit(Context context) {
        Log.d("MiGameSDK", "MPVerifyMobile call quit");
    }
}
