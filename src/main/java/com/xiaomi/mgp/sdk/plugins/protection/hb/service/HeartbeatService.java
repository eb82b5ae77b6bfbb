/*
 * Periodically reports the logged-in user's online state to the server while the app is in the
 * foreground. One shared instance owns a scheduler that sends a beat at once and then every five
 * minutes. updateStatus runs on the shared pool: it starts the scheduler when heartbeat is enabled
 * and the app is not in background, and stops it when the app is in background. mType goes to
 * online on start, to playing after the first sent beat, and to offline on stop, and stop submits
 * one last beat so the server sees offline. Each successful reply stores the server time, which
 * the next beat sends back.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.hb.ClientUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.HeartbeatType;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatService {
    private static final String TAG = "MiGameSDK_CN";
    private static final int BEAT_DELAY_SEC = 0;
    private static final int BEAT_INTERVAL_SEC = 5 * 60;
    /**
     * Set by start and cleared by stop. updateStatus reads it under the instance lock so the
     * service is not started twice.
     */
    private boolean isStart;
    private final AppExecutorService mService;
    private static HeartbeatService mInstance;
    /**
     * Sent as its ordinal, so reordering the HeartbeatType constants changes the values the server
     * receives.
     */
    private HeartbeatType mType;

    private HeartbeatService() {
        mService = new AppExecutorService(new HeartbeatRunnable());
    }

    public static HeartbeatService get() {
        if (mInstance == null) {
            synchronized (HeartbeatService.class) {
                if (mInstance == null) {
                    mInstance = new HeartbeatService();
                }
            }
        }
        return mInstance;
    }

    class HeartbeatRunnable implements Runnable {
        @Override
        public void run() {
            updateUserOnlineState();
        }
    }

    private void updateUserOnlineState() {
        // Every input comes from shared preferences or the SDK. A userId of 0 falls back to
        // parsing cpUserId.
        String cpUserId = SharedPreferencesUtil.getInstance().getString("cpUserId");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String appId = String.valueOf(MiGameSdk.getInstance().getAppId());
        String bizId_s = SharedPreferencesUtil.getInstance().getString("realname_bizId");
        String pi_s = SharedPreferencesUtil.getInstance().getString("realname_pi");
        String openSession_s = SharedPreferencesUtil.getInstance().getString("realname_open_session");
        long lastServerTimeStamp = SharedPreferencesUtil.getInstance().getLong("server_time_stamp", 0);

        boolean serviceEnable = RealnameProxy.getInstance().isHeartbeatEnable();
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);

        long uid_l = 0;
        if (userId != 0) {
            uid_l = userId;
        } else {
            // A null or non-numeric cpUserId throws here and leaves uid_l at 0, which skips the
            // report below.
            try {
                uid_l = Long.parseLong(cpUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String ua_s = ClientUtils.sUA;
        String di_s = ClientUtils.sUniqueID;
        // visitor is 2 when a realname pi is stored and 0 otherwise.
        int visitor = TextUtils.isEmpty(pi_s) ? 0 : 2;
        // A beat is sent only with a nonzero user id, heartbeat enabled, a non-empty bizId and the
        // login flag set. Otherwise the only result is a log line.
        if (uid_l != 0 && serviceEnable && !TextUtils.isEmpty(bizId_s) && isLogin) {
            JSONObject postObj = new JSONObject();
            try {
                postObj.put("fuid", uid_l);
                postObj.put("gameId", appId);
                postObj.put("bizId", bizId_s);
                postObj.put("visitor", visitor);
                postObj.put("pi", pi_s);
                postObj.put("di", di_s);
                postObj.put("openSession", openSession_s);
                postObj.put("heartbeatType", mType.ordinal());
                postObj.put("lastServerTimeStamp", lastServerTimeStamp);
                postObj.put("sdkVersion", "1.0");
                postObj.put("ua", ua_s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The switch happens after the payload is built. So the first beat after start reports
            // online, later beats report playing, and an offline value set by stop is kept.
            synchronized (this) {
                mType = (mType == HeartbeatType.online) ? HeartbeatType.playing : mType;
            }
            // Failures are only logged and not retried. The next scheduled beat sends again.
            HttpSender.sendTargetPost(UrlPath.getInstance().getAntiHeartbeatUrl(), postObj, new HttpListener() {
                @Override
                public void onSuccess(int retCode, JSONObject retData, String msg) {
                    Log.e("MiGameSDK","onSuccess -->"+msg);
                    // optLong gives 0 when the reply has no serverTimeStamp, and that 0 is stored
                    // and sent with the next beat.
                    long lastServerTimeStamp = retData.optLong("serverTimeStamp");
                    SharedPreferencesUtil.getInstance().saveLong("server_time_stamp", lastServerTimeStamp);
                }

                @Override
                public void onFailed(int retCode, String msg) {
                    Log.e("MiGameSDK","onFailed -->"+msg);
                }
            });
        }else{
            Log.e("MiGameSDK","无需上报!!!");
        }

    }

    public boolean isRunning() {
        return isStart;
    }

    /**
     * mType is reset to online before scheduling so the immediate first beat, with delay 0,
     * reports online. begin also cancels any earlier schedule.
     */
    public void start() {
        if (mService != null) {
            isStart = true;
            mType = HeartbeatType.online;
            mService.begin(BEAT_DELAY_SEC, BEAT_INTERVAL_SEC);
            Log.i(TAG, "HeartbeatService start");
        }
    }

    /**
     * The scheduler is ended before mType becomes offline. Then one extra beat goes to the shared
     * pool, so the last report carries offline if the send conditions still hold. stop does not
     * check isStart, so this offline beat is sent even when the service was not running.
     */
    public void stop() {
        if (mService != null) {
            mService.end();
            isStart = false;
            synchronized (this) {
                mType = HeartbeatType.offline;
            }
            SdkUtils.getThreadPool().submit(new HeartbeatRunnable());
            Log.i(TAG, "HeartbeatService stop");
        }
    }

    /**
     * The check runs on the shared pool, not on the caller's thread. In background the service
     * stops with no other checks. In the foreground it starts only if it is not running and
     * heartbeat is enabled.
     */
    public void updateStatus() {
        Log.i(TAG, "HeartbeatService updateStatus");
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                boolean isBackground = SdkUtils.isBackground();
                Log.i(TAG, "HeartbeatService isBackground:" + isBackground);
                if (isBackground) {
                    //需要停止，不需要检查其他条件
                    Log.i(TAG, "HeartbeatService stop:");
                    stop();
                } else {

                    boolean serviceEnable = RealnameProxy.getInstance().isHeartbeatEnable();

                    // Locking the instance makes the isRunning check and start a single step, so
                    // two concurrent updateStatus tasks cannot both start it.
                    synchronized (HeartbeatService.this) {
                        boolean isRunning = isRunning();
                        Log.i(TAG, "HeartbeatService isRunning:" + isRunning);
                        Log.i(TAG, "HeartbeatService serviceEnable:" + serviceEnable);
                        if (!isRunning && serviceEnable) {
                            Log.i(TAG, "HeartbeatService start:");
                            start();
                        }
                    }
                }
            }
        });

    }

}
