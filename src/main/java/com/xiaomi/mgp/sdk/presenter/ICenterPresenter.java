/*
 * Center page actions: open a plugin module for a CenterModel, or switch accounts.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.model.CenterModel;

public interface ICenterPresenter {

    void openPluginsModule(Activity activity, CenterModel model);

    void changeAccount(Activity activity);
}
