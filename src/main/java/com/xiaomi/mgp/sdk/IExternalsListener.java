/*
 * Three forwarding hooks, for creation, new intents and callback bundles, each given the Activity
 * concerned.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 外部回调Activity(如微信入口)的转发
 */
public interface IExternalsListener {

    void onExternalActivityCreate(Activity activity);

    void onExternalActivityNewIntent(Activity activity, Intent intent);

    void onExternalCallback(Activity activity, Bundle bundle);
}
