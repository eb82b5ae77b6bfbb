/*
 * Base for account pages: subclasses set mPresenter themselves, and showToast must run on the main
 * thread.
 */
package com.xiaomi.mgp.sdk.platformsdk.activity;

import android.app.Activity;
import android.widget.Toast;

/**
 * 平台账号页面的基类,持有页面的Presenter
 */
public abstract class BaseActivity<P> extends Activity {
    protected P mPresenter;

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
