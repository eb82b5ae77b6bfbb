/*
 * Application subclass that has PeldaDexSDK read its assets config during attachBaseContext, then
 * registers two proxies and forwards each Application callback to them in list order. onCreate
 * also starts crash collection and AdUtils.buglyInit before the proxies get onProxyCreate.
 */
package com.peldadex.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.peldadex.sdk.adjust.AdApplicationProxy;
import com.peldadex.sdk.utils.adjust.AdUtils;
import com.peldadex.sdk.utils.crash.XCrashManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的Application：启动时读取SDK配置、初始化崩溃收集，并把Application的生命周期转给各IApplicationListener代理
 */
public class PeldaDexApplication extends Application {

    private final List<IApplicationListener> proxies = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before the proxies are added so that they can read the channel settings. A missing
        // or empty config file throws IllegalArgumentException out of attachBaseContext.
        PeldaDexSDK.getInstance().onAppAttach(this);
        // The order in which proxies are added is the order in which every later callback reaches
        // them.
        proxies.add(new OsdkApplicationProxy());
        proxies.add(new AdApplicationProxy());
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XCrashManager.getInstance().init(this);
        AdUtils.buglyInit();
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyCreate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyConfigurationChanged(newConfig);
        }
    }
}
