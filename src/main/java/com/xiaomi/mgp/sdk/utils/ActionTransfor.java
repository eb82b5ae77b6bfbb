/*
 * Starts a page with a DataAction and routes the page's reply back: the request stores its
 * callback in one static slot, and the response hands the reply to it.
 */
package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 打开一个页面(CLASS_KEY 指定视图)并把页面的应答交回请求方
 */
public class ActionTransfor {

    public enum ActionResult {
        ACTION_OK, ACTION_CANCEL, ACTION_FORWARD
    }

    private static ActionTransforCallback sCallback;

    public static void post_action_request(Activity activity, String classKey, Class<?> activityClass, DataAction action, ActionTransforCallback callback) {
        // This is a single slot: a second request made before the first reply replaces the first
        // callback.
        sCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putParcelable("action_request", action);
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(ViewsClassKey.CLASS_KEY, classKey);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    public static void post_action_response(Activity activity, DataAction action) {
        // Clearing the slot before calling back means a new request posted from inside onAction
        // keeps its own callback.
        ActionTransforCallback callback = sCallback;
        // 跳转(ACTION_FORWARD)后页面仍在,回调留到页面应答确定或取消
        if (action.result != ActionResult.ACTION_FORWARD) {
            sCallback = null;
        }
        if (callback != null) {
            callback.onAction(activity, action);
        }
    }
}
