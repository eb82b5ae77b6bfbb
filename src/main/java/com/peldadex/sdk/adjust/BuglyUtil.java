/*
 * Sets up Bugly crash reporting for the app using the Bugly ID from PeldaDexSDK. init reads the
 * package name, the current process name from procfs and the version code, puts them into a
 * CrashReport.UserStrategy, and starts CrashReport with a debug flag taken from isDebug. Without a
 * Bugly ID init returns without initialising anything. Upload is enabled only in the process whose
 * name matches the package name or cannot be read.
 */
package com.peldadex.sdk.adjust;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.peldadex.sdk.PeldaDexSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class BuglyUtil {

    private static final String TAG = "BuglyUtil";

    /**
     * Passed straight to initCrashReport as its debug-mode argument.
     */
    private static final boolean isDebug = true;

    private static BuglyUtil sInstance;

    public static BuglyUtil getInstance() {
        if (sInstance == null) {
            synchronized (BuglyUtil.class) {
                if (sInstance == null) {
                    sInstance = new BuglyUtil();
                }
            }
        }
        return sInstance;
    }

    // Reads the process name from /proc/<pid>/cmdline
    private String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = reader.readLine();
            // cmdline holds NUL-separated arguments; trim removes trailing NUL characters, since
            // they are below space, leaving a name that can equal the package name.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after an exception, so callers must accept null.
        return null;
    }

    /**
     * Returns the version code as text, e.g. 12 becomes "12", and "" if the package lookup fails.
     */
    private String getAppVersion(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return packageInfo.versionCode + "";
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return "";
    }

    public void init(Context context) {
        boolean isDebugModel = isDebug;

        Context appContext = context.getApplicationContext();
        String appId = PeldaDexSDK.getInstance().getBuglyId();
        // Without a Bugly ID nothing is initialised, so crashes go unreported.
        if (TextUtils.isEmpty(appId)) {
            Log.i(TAG, "init: appId is null");
            return;
        }

        String packageName = context.getPackageName();
        String processName = getProcessName(Process.myPid());
        String appVersion = getAppVersion(appContext);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
		strategy.setAppVersion(appVersion);
        strategy.setAppPackageName(packageName);
        // Only the main process uploads reports
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // For package "com.example.game", process "com.example.game:push" gives false and the main
        // process gives true; an unreadable name also gives true.
        CrashReport.initCrashReport(context, appId, isDebugModel, strategy);

        Log.i(TAG, "init: success, isDebugModel: " + isDebugModel);
    }
}
