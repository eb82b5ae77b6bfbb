/*
 * Account acquisition actions: acquire for a channel, load the configs, or cancel.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

public interface IUserAcquirePresenter {

    void onAcquireUser(Activity context, int channelId, boolean other);

    void onFetchUserAcquireConfigs();

    void onAcquireCancel();
}
