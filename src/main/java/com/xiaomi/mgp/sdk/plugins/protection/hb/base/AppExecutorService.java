/*
 * Runs one fixed Runnable over and over on its own single-thread scheduler, which can be restarted
 * with new timing.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.base;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutorService {
    private ScheduledExecutorService mExecutorService;
    private int mDelay;
    private Runnable mRunnable;

    public AppExecutorService(Runnable runnable) {
        mRunnable = runnable;
    }

    /**
     * Both values are in seconds. Each call ends the previous scheduler first, so only one
     * schedule runs at a time. delta is the gap from the end of one run to the start of the next,
     * and getmDelay returns it.
     */
    public void begin(int delay, int delta) {
        this.end();
        mDelay = delta;
        mExecutorService = new ScheduledThreadPoolExecutor(1, Executors.defaultThreadFactory());
        if (mExecutorService != null) {
            mExecutorService.scheduleWithFixedDelay(mRunnable, delay, delta, TimeUnit.SECONDS);
        }
    }

    public void end() {
        if (mExecutorService != null) {
            // shutdownNow also interrupts a run that is in progress.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    public int getmDelay() {
        return mDelay;
    }
}
