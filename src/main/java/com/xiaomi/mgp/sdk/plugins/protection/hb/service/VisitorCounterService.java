/*
 * Counts a visitor's play time by calling CnUserRouter.refreshVisitorTime with one minute on a
 * repeating schedule. One lazily created instance owns a single AppExecutorService that wraps
 * CounterRunnable, and start and stop switch it on and off while tracking that in isStart.
 * updateStatus runs on the SDK thread pool. It stops the counter when the app is in the
 * background. In the foreground it starts the counter when the stored isLogin flag is true, the
 * stored channelId is 100 and the counter is not already running.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import android.util.Log;

import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

public class VisitorCounterService {
    private static final String TAG = "MiGameSDK_CN";
    private static VisitorCounterService mInstance;
    private final AppExecutorService mService;

    /**
     * Set in start and cleared in stop. updateStatus reads it so that it does not start the
     * schedule twice.
     */
    private boolean isStart;

    private VisitorCounterService() {
        mService = new AppExecutorService(new CounterRunnable());
    }

    public static VisitorCounterService get() {
        if (mInstance == null) {
            synchronized (VisitorCounterService.class) {
                if (mInstance == null) {
                    mInstance = new VisitorCounterService();
                }
            }
        }

        return mInstance;
    }

    public boolean isRunning() {
        return isStart;
    }

    public void start() {
        if (mService != null) {
            isStart = true;
            // Both arguments are in seconds, so the first tick comes 60 seconds after start and
            // the following ticks come every 60 seconds.
            mService.begin(INIT_DELAY_SEC, COUNTER_INTERVAL_SEC);
            Log.i(TAG, "VisitorCounterService start");
        }
    }

    public void stop() {
        if (mService != null) {
            mService.end();
            isStart = false;
            Log.i(TAG, "VisitorCounterService stop");
        }
    }

    public void updateStatus() {
        Log.i(TAG, "VisitorCounterService updateStatus");
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "VisitorCounterService isBackground:" + SdkUtils.isBackground());
                if (SdkUtils.isBackground()) {
                    Log.i(TAG, "VisitorCounterService stop:");
                    stop();
                } else {
                    boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
                    int mHostActivityId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);

                    // Example: isLogin true with channelId 100 enables the counter. A missing
                    // channelId reads as -1, so that case or a false isLogin keeps it off, but
                    // this branch does not stop a counter that is already running.
                    boolean serviceEnable = isLogin && mHostActivityId == 100;
                    // The check and the start happen under the instance lock, so two queued
                    // updates cannot both see not-running and both call start.
                    synchronized (VisitorCounterService.this) {
                        boolean isRunning = isRunning();
                        Log.i(TAG, "VisitorCounterService serviceEnable:" + serviceEnable);
                        Log.i(TAG, "VisitorCounterService isRunning:" + isRunning);

                        if (!isRunning && serviceEnable) {
                            Log.i(TAG, "VisitorCounterService start:");
                            start();
                        }
                    }
                }
            }
        });
    }

    /**
     * 游客模式总游戏时长
     */
    public static final int VISITOR_TOTAL_MINUTES = 60;//游客模式总游戏时长60分钟

    /**
     * 游戏时长计数间隔，单位分钟
     */
    public static final int COUNTER_PLAYTIME_MINUTE = 1;

    /**
     * 游戏时长计数间隔，单位秒
     */
    private static final int COUNTER_INTERVAL_SEC = 60 * COUNTER_PLAYTIME_MINUTE;

    /**
     * 游戏时长计数延迟，单位秒
     */
    private static final int INIT_DELAY_SEC = 60 * COUNTER_PLAYTIME_MINUTE;

    class CounterRunnable implements Runnable {
        @Override
        public void run() {
             Log.i(TAG, "VisitorCounterService run: " + COUNTER_PLAYTIME_MINUTE);
            CnUserRouter.getInstance().refreshVisitorTime(COUNTER_PLAYTIME_MINUTE);
        }
    }
}
