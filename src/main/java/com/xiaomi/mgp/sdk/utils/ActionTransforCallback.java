/*
 * Receives a page's DataAction reply together with the page's Activity.
 */
package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;

public interface ActionTransforCallback {

    void onAction(Activity current, DataAction action);
}
