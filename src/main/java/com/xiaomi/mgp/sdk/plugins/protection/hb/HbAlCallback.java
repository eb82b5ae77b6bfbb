/*
 * Listens to the application's activity lifecycle events and logs each one. It asks the
 * HeartbeatService singleton to update its status whenever an activity other than WebviewActivity
 * resumes or stops. Transitions of WebviewActivity itself trigger no update, though another
 * activity stopping beneath it still does.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;

public class HbAlCallback implements Application.ActivityLifecycleCallbacks {

    private final static String TAG = "MiGameSDK_CN";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "HbAlCallback onActivityCreated:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.i(TAG, "HbAlCallback onActivityDestroyed:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i(TAG, "HbAlCallback onActivityPaused:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i(TAG, "HbAlCallback onActivityResumed:" + activity.getClass().getSimpleName());
        // Only resume and stop are forwarded, while pause and start just log. So the status is
        // refreshed when a non-web activity comes to the foreground and again when it leaves view.
        if(!(activity instanceof WebviewActivity)){
            HeartbeatService.get().updateStatus();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.i(TAG, "HbAlCallback onActivitySaveInstanceState:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i(TAG, "HbAlCallback onActivityStarted:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i(TAG, "HbAlCallback onActivityStopped:" + activity.getClass().getSimpleName());
        if(!(activity instanceof WebviewActivity)){
            HeartbeatService.get().updateStatus();
        }
    }
}
