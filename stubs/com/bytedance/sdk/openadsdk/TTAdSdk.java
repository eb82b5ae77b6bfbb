/*
 * Stand-in for the Pangle (ByteDance) ad SDK entry: keeps the config and hands out the ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();
    static TTAdConfig config;

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
