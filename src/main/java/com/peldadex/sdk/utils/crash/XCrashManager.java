/*
 * Sets up xCrash crash capture and reports each captured crash to analytics. getInstance hands out
 * one shared manager. init must be called with a non-null Context before anything is captured; it
 * stores the context and registers one callback for Java crashes, native crashes and ANRs. When a
 * crash log is written, the callback classifies the log file and tracks a crash event carrying a
 * type code.
 */
package com.peldadex.sdk.utils.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.io.File;

import xcrash.ICrashCallback;
import xcrash.TombstoneManager;
import xcrash.XCrash;

public class XCrashManager {
    private final String TAG = "PeldaDexSDK_CRASH";
    private Context mContext;
    private static XCrashManager mInstance;
    /**
     * Shared by all three crash kinds. A null or empty log path is only logged and sends no
     * analytics event.
     */
    private ICrashCallback callback = new ICrashCallback() {
        @Override
        public void onCrash(String logPath, String emergency) throws Exception {
            Log.d(TAG, "log path: " + (logPath != null ? logPath : "(null)") +
                    ", emergency: " + (emergency != null ? emergency : "(null)"));
            if (!TextUtils.isEmpty(logPath)) {
                // The type codes are 0 for a Java crash, 1 for a native crash, 2 for an ANR, and
                // -1 when the file matches none of these. The checks run in that order, so the
                // first match wins.
                int crashType = -1;
                File logFile = new File(logPath);
                if (TombstoneManager.isJavaCrash(logFile)) {
                    crashType = 0;
                } else if (TombstoneManager.isNativeCrash(logFile)) {
                    crashType = 1;
                } else if (TombstoneManager.isAnr(logFile)) {
                    crashType = 2;
                }

                Log.d(TAG, "crash type:" + crashType);
                Analytics.track(BeanFactory.createCrash("165.0.0.0.9426" , crashType));
            }
        }
    };

    public static XCrashManager getInstance() {
        if (mInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a manager.
            synchronized (XCrashManager.class) {
                if (mInstance == null) {
                    mInstance = new XCrashManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        // A null context returns before xCrash is initialised, so nothing is captured.
        if(context == null) {
            Log.d(TAG ,"xCrash init context is null");
            return ;
        }

        mContext = context;

        final long start = System.currentTimeMillis();
        // Each crash kind keeps at most 10 log files, and thread dumps cover only threads whose
        // names match the whitelists, up to 10. Logs go to an xcrash folder under the app's
        // external files directory.
        XCrash.init(mContext, new XCrash.InitParameters()
                .setAppVersion("1")
                .setJavaRethrow(true)
                .setJavaLogCountMax(10)
                .setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                .setJavaDumpAllThreadsCountMax(10)
                .setJavaCallback(callback)
                .setNativeRethrow(true)
                .setNativeLogCountMax(10)
                .setNativeDumpAllThreadsWhiteList(new String[]{"^" + mContext.getPackageName() + "$", "^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"})
                .setNativeDumpAllThreadsCountMax(10)
                .setNativeCallback(callback)
                .setAnrRethrow(true)
                .setAnrLogCountMax(10)
                .setAnrCallback(callback)
                .setPlaceholderCountMax(3)
                .setPlaceholderSizeKb(512)
                .setLogDir(mContext.getExternalFilesDir("xcrash").toString())
                .setLogFileMaintainDelayMs(1000));

        Log.d(TAG, "xCrash SDK init: end  time:" + (System.currentTimeMillis() - start));
    }
}
