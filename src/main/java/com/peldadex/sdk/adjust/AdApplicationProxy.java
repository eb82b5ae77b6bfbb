/*
 * Application lifecycle listener that only logs on proxy creation and ignores termination,
 * configuration changes and base-context attachment.
 */
package com.peldadex.sdk.adjust;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.peldadex.sdk.IApplicationListener;

public class AdApplicationProxy implements IApplicationListener {

    public void onProxyCreate() {
        Log.i("PeldaDexSDK","AdApplicationProxy:onProxyCreate ");
    }

    public void onProxyTerminate() {

    }

    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    public void onProxyAttachBaseContext(Context paramContext) {

    }
}
