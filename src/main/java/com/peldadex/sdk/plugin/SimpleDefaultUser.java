/*
 * Fallback user plugin: login logs an error and reports code 5 through PeldaDexSDK.onResult, and
 * every other method keeps the adapter's no-op.
 */
package com.peldadex.sdk.plugin;

import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;

/**
 * 没有配置用户插件时的底版：不支持任何方法，登录直接报告失败
 */
public class SimpleDefaultUser extends PeldaDexUserAdapter {

    @Override
    public void login() {
        Log.e("PeldaDexSDK", "no user plugin, login is not supported");
        PeldaDexSDK.getInstance().onResult(5, "no user plugin");
    }
}
