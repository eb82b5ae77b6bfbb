/*
 * Share plugin contract; PluginParams instantiates it from the "share" section, and it shares
 * links or photos described by MiGameShareParams.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享插件,按渠道id登记在 osdk_plugins.json 中
 */
public interface IShare {

    void init(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareLink(MiGameShareParams params);

    void sharePhoto(MiGameShareParams params);
}
