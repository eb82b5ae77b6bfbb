/*
 * Share entry point kept as a lazily created singleton. isSupport answers false for every name,
 * and each share method routes through unsupported to PeldaDexSDK.onShareResult.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.bean.ShareParams;

/**
 * 分享入口。当前渠道（小米）没有分享插件，所以不支持任何分享方法，调用时报告24（渠道不支持）。
 */
public class PeldaDexShare {

    private static PeldaDexShare instance;

    public static PeldaDexShare getInstance() {
        if (instance == null) {
            instance = new PeldaDexShare();
        }
        return instance;
    }

    public boolean isSupport(String methodName) {
        return false;
    }

    public void share(ShareParams params) {
        unsupported();
    }

    public void shareLink(ShareParams params) {
        unsupported();
    }

    public void sharePhoto(ShareParams params) {
        unsupported();
    }

    /**
     * Keeps the failure report in one place, so all three share methods send the same code and
     * message.
     */
    private void unsupported() {
        PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
    }
}
