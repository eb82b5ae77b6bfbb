/*
 * Reports one minute of play time for the logged-in user every 60 seconds while the app is in the
 * foreground, and passes each reply to ProtectionManager. One shared instance owns a scheduler
 * that fires at once and then every minute. updateStatus runs on the shared pool: it starts the
 * scheduler when minor reporting is enabled and the app is not in background, and stops it when
 * the app is in background. Unlike the heartbeat, stopping sends no final report, and the user id
 * comes only from the stored userId.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorReportService {
    private static final String TAG = "MiGameSDK_CN";
    private static final int REPORT_DELAY_SEC = 0;
    private static final int REPORT_INTERVAL_SEC = 60;
    /**
     * Each report claims this many minutes to match the 60-second interval. Changing one without
     * the other skews the reported play time.
     */
    public static final int REPORT_PLAYTIME_MINUTE = 1;
    /**
     * Set by start and cleared by stop. updateStatus reads it under the instance lock.
     */
    private boolean isStart;
    private final AppExecutorService mService;
    private static MinorReportService mInstance;

    private MinorReportService() {
        mService = new AppExecutorService(new ReportRunnable());
    }

    public static MinorReportService get() {
        if (mInstance == null) {
            synchronized (MinorReportService.class) {
                if (mInstance == null) {
                    mInstance = new MinorReportService();
                }
            }
        }
        return mInstance;
    }

    class ReportRunnable implements Runnable {
        @Override
        public void run() {
            boolean serviceEnable = RealnameProxy.getInstance().isMinorReportEnable();
            boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin",false);
            long userId = SharedPreferencesUtil.getInstance().getLong("userId",0);
            // Skipped with a log line unless there is a nonzero userId, minor reporting is enabled
            // and the login flag is set. There is no fallback to cpUserId.
            if (userId != 0 && serviceEnable && isLogin) {
                // The app id is read from the SDK configuration key appid, not from getAppId as
                // the heartbeat does.
                long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                String token = SharedPreferencesUtil.getInstance().getString("token");
                JSONObject dataObject = new JSONObject();
                try {
                    dataObject.put("appid", appId);
                    dataObject.put("userId", userId);
                    dataObject.put("token", token);
                    dataObject.put("playedTime", REPORT_PLAYTIME_MINUTE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on the finished payload, after every field has been put and before the
                // post.
                SignUtils.encStr(dataObject);

                // The whole reply is passed to ProtectionManager as a string. Failures are only
                // logged, and the next scheduled run reports again.
                HttpSender.sendSynPost(UrlPath.getInstance().updateMinorStateUrl(), dataObject, new HttpListener() {
                    @Override
                    public void onSuccess(int retCode, JSONObject retData, String msg) {
                        ProtectionManager.getInstance().refreshProtectionInfo(retData.toString());
                        Log.d("MiGameSDK","MinorReportService onSuccess" + retData.toString());
                    }
                    @Override
                    public void onFailed(int retCode, String msg) {
                        Log.e("MiGameSDK","MinorReportService onFailed-->" + msg);
                    }
                });
            } else {
                Log.e("MiGameSDK", "无需上报");
            }
        }
    }

    public boolean isRunning() {
        return isStart;
    }

    /**
     * begin cancels any earlier schedule, and the delay of 0 sends the first report right away.
     */
    public void start() {
        if (mService != null) {
            isStart = true;
            mService.begin(REPORT_DELAY_SEC, REPORT_INTERVAL_SEC);
            Log.i(TAG, "MinorReportService start");
        }
    }

    /**
     * Ending the scheduler interrupts a report in progress, and no closing report is sent.
     */
    public void stop() {
        if (mService != null) {
            mService.end();
            isStart = false;
            Log.i(TAG, "MinorReportService stop");
        }
    }

    /**
     * Same flow as the heartbeat. In background the service stops with no other checks; otherwise
     * it starts only if minor reporting is enabled and the service is not running.
     */
    public void updateStatus() {
        Log.i(TAG, "MinorReportService updateStatus");
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                boolean isBackground = SdkUtils.isBackground();
                Log.i(TAG, "MinorReportService isBackground:" + isBackground);
                if (isBackground) {
                    //需要停止，不需要检查其他条件
                    Log.i(TAG, "MinorReportService stop:");
                    stop();
                } else {
                    boolean serviceEnable = RealnameProxy.getInstance().isMinorReportEnable();

                    // Holding the instance lock across the check and start keeps two concurrent
                    // updateStatus tasks from both starting the service.
                    synchronized (MinorReportService.this) {
                        boolean isRunning = isRunning();
                        Log.i(TAG, "MinorReportService serviceEnable:" + serviceEnable);
                        Log.i(TAG, "MinorReportService isRunning:" + isRunning);

                        if (!isRunning && serviceEnable) {
                            Log.i(TAG, "MinorReportService start:");
                            start();
                        }
                    }
                }
            }
        });
    }

}
