/*
 * Proxy contract that PeldaDexApplication calls in a fixed order: attachBaseContext first, then
 * create. Configuration changes and termination are forwarded as they occur.
 */
package com.peldadex.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application生命周期的代理，由应用的Application转发
 */
public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyTerminate();
}
