/*
 * Shared helpers for the heartbeat code. One is a lazily built, process-wide thread pool for
 * one-off tasks. The other checks whether the activity manager ranks this app's process as
 * background. That check reads its Context from the MiGameSdk singleton, so the singleton must
 * already hold a context.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SdkUtils {

    public static final String TAG = "MiGameSDK_CN";
    private static ExecutorService sExecutorService;

    /**
     * Synchronized so that concurrent first callers build only one pool. The pool is never shut
     * down here.
     */
    public static synchronized ExecutorService getThreadPool() {
        if (sExecutorService == null) {
            int cpuNums = Runtime.getRuntime().availableProcessors();
            // 根据cpu数目初始化线程池大小
            int maximumPoolSize = cpuNums + 1;
            // The queue has no bound, so extra tasks wait in it instead of adding threads, and the
            // pool stays at its core size. With 4 CPUs the core size is 5 and the unused maximum
            // is 10.
            LinkedBlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>();
            sExecutorService = new ThreadPoolExecutor(maximumPoolSize,
                    2 * maximumPoolSize, 1, TimeUnit.SECONDS, poolWorkQueue);
        }
        return sExecutorService;
    }

    public static boolean isBackground() {
        MiGameSdk instance = MiGameSdk.getInstance();
        Context context = instance.getContext();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        boolean isBackground = false;
        // Only the first process whose name equals the package name is checked. Only an importance
        // exactly equal to IMPORTANCE_BACKGROUND counts, and no match leaves false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isBackground = true;
                }
                break;
            }
        }
        return isBackground;
    }
}
