/*
 * Runs the real-name check for the game user at login (position 1) or at payment (any other
 * position). initConfig fetches the strategy on a pool thread and stores it in mConfigs.
 * verifyUserRealname checks its flags, posts appid, userId and token on the pool, and
 * parseVerifyData branches on the returned API code. Every outcome ends in onUserDataApproved or
 * onUserDataDenied, which report to the stored OnRealnameCallback; approval can also start the
 * minor-report and heartbeat services. Until initConfig has parsed a response, mConfigs stays null
 * and verification reports success by default.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.dialog.AuthDialog;
import com.xiaomi.mgp.sdk.plugins.protection.hb.HbAlCallback;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名制代理类
 */
public class RealnameProxy {

    /**
     * Callback for the verification in progress; it is set only once the config gates pass, and
     * the next such call replaces it.
     */
    private OnRealnameCallback mCallback;

    private static RealnameProxy mInstance = null;

    /**
     * Held weakly so the activity can be collected; get() may then return null, which
     * startRealnameProcess turns into a denial.
     */
    private WeakReference<Activity> mWeakReferenceContext;

    public RealnameProxy() {
        // Each construction registers another HbAlCallback on the application.
        HbAlCallback activityLifecycleCallbacks = new HbAlCallback();
        MiGameSdk.getInstance().getContext().getApplication()
                .registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public static RealnameProxy getInstance() {
        if (mInstance == null) {
            synchronized (RealnameProxy.class) {
                mInstance = new RealnameProxy();
            }
        }
        return mInstance;
    }

    /**
     * Written from a pool thread by initConfig and stays null until a response parses; while null,
     * verification reports success without contacting the server.
     */
    private RealnameConfigs mConfigs = null;
    /**
     * Set on each approval to the opposite of isAdult and kept until the next approval;
     * isMinorReportEnable reads it back.
     */
    private boolean minorReportEnable = false;

    /**
     * 校验通过回调接口
     *
     * @param position 事件位置: 1登录后, 其他为支付后
     * @param isAdult  用户是否成年人
     */
    private void onUserDataApproved(int position, boolean isAdult) {

        if (mConfigs == null) {
            Log.e("MiGameSDK", "onUserDataApproved configs data is null callback success default");

            mCallback.onRealnameSuccess();
            return;
        }
        minorReportEnable = !isAdult;
        boolean heartEnable = false;
        // Heartbeat needs the global switch plus a mandatory check for this position; for example,
        // heartbeat on but loginCheckMust off at position 1 gives no heartbeat.
        if (position == 1) {
            heartEnable = mConfigs.isHeartbeatEnable() && mConfigs.isLoginCheckMust();
        } else {
            heartEnable = mConfigs.isHeartbeatEnable() && mConfigs.isPayCheckMust();
        }
        // The caller hears of success before either reporting service is updated.
        if (mCallback != null) {
            mCallback.onRealnameSuccess();
        }
        if (minorReportEnable) {
            Log.e("MiGameSDK", "开启未成年人在线长统计");
            MinorReportService.get().updateStatus();
        }

        if (heartEnable) {
            Log.e("MiGameSDK", "开启用户在线时长数据上报");
            HeartbeatService.get().updateStatus();
        }

    }

    /**
     * 校验失败的回调接口
     *
     * @param position 事件位置: 1登录后, 其他为支付后
     */
    private void onUserDataDenied(int position) {

        if (mConfigs == null) {
            Log.e("MiGameSDK", "onUserDataDenied configs data is null callback success default");

            mCallback.onRealnameFailed(false);
            return;
        }
        boolean hide = false;
        // When the check for this position is not mandatory, a denial becomes an approval as an
        // adult, so minor reporting stays off; for example, a user closing the dialog at payment
        // with payCheckMust off still gets onRealnameSuccess.
        if (position == 1) {
            hide = !mConfigs.isLoginCheckMust();
        } else {
            hide = !mConfigs.isPayCheckMust();
        }
        if (hide) {
            onUserDataApproved(position, true);
            return;
        }
        if (mCallback != null) {
            mCallback.onRealnameFailed(false);
        }
    }

    /**
     * 解析从服务端发起校验请求的结果
     */
    private void parseVerifyData(final int position, final MiGameUser user, final RequestResult result) {
        // The request ran on a pool thread; all branching, callbacks and dialog work below are
        // handed to runOnMainThread instead of running there.
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null result fails directly, without the optional-check fallback that
                // onUserDataDenied applies.
                if (result == null) {
                    if (mCallback != null) {
                        mCallback.onRealnameFailed(false);
                    }
                } else if (result.getmApiCode() == 1) {
                    // success case
                    JSONObject jsonData = result.getmResponseJson();
                    // Test users succeed at once: nothing is saved and no reporting service
                    // starts.
                    if (jsonData.optBoolean("isTestUser")) {
                        if (mCallback != null) {
                            mCallback.onRealnameSuccess();
                        }
                    } else {
                        int age = jsonData.optInt("age");
                        int status = jsonData.optInt("regStatus");
                        String pi = jsonData.optString("pi");
                        UserDataManager.getInstance().saveRealnameData("", status, pi);
                        // Adulthood is age 18 or more; a missing age reads as 0, so the user
                        // counts as a minor.
                        onUserDataApproved(position, age >= 18);
                    }
                } else if (result.getmApiCode() == 5501) {
                    // improve case
                    Analytics.track(BeanFactory.createExpose("165.73.0.1.12509"));
                    // The stored activity may already be gone, in which case startRealnameProcess
                    // denies.
                    startRealnameProcess(mWeakReferenceContext.get(), user, 0, position);
                } else if (result.getmApiCode() == 5503) {
                    // forced case
                    Analytics.track(BeanFactory.createExpose("165.72.0.1.12508"));
                    startRealnameProcess(mWeakReferenceContext.get(), user, 1, position);
                } else if (result.getmApiCode() == 5504) {
                    // skip
                    onUserDataApproved(position, true);
                } else {
                    // failed case
                    onUserDataDenied(position);
                }
            }
        });
    }

    /**
     * showRealnameDialog
     */
    private void showRealnameDialog(final Context context, final MiGameUser user, final int type, final int position) {
        Analytics.track(BeanFactory.createView("165.37.0.1.2460"));
        // Dialog success passes its own adult flag to approval; both failure and closing the
        // dialog count as a denial.
        final AuthDialog dialog = new AuthDialog(context, type, user,
                new AuthDialog.OnAuthListener() {
                    @Override
                    public void onAuthSuccess(boolean isAdult) {
                        onUserDataApproved(position, isAdult);
                    }

                    @Override
                    public void onAuthFailed() {
                        onUserDataDenied(position);
                    }

                    @Override
                    public void onAuthClose() {
                        onUserDataDenied(position);
                    }
                });
        dialog.show();
    }

    /**
     * 实名流程拦截方法
     */
    private void startRealnameProcess(final Context context, final MiGameUser user, final int type, final int position) {
        // A missing context or user skips the dialog and is treated as a denial, which may still
        // become success when the check is optional.
        if (context == null || user == null) {
            Log.e("MiGameSDK", "context or user can not be null within realname process");
            onUserDataDenied(position);
            return;
        }
        boolean hide = false;
        if (position == 1) {
            // With the dialog switched off for this position, the user is denied without being
            // asked.
            hide = !mConfigs.isLoginCheckDialogEnable();
        } else {
            hide = !mConfigs.isPayCheckDialogEnable();
        }
        if (hide) {
            onUserDataDenied(position);
            return;
        }
        // When CnConfigsManager says so, applyRealnameAuth runs first; only acceptance leads to
        // the dialog, and declining is a denial.
        if (CnConfigsManager.getInstance().isRealnameNeeded()) {
            SDKApplyUtils.applyRealnameAuth(context, new OnApplyRealnameCallback() {
                @Override
                public void onApplyRealnameAccepted() {
                    showRealnameDialog(context, user, type, position);
                }

                @Override
                public void onApplyRealnameDeclined() {
                    onUserDataDenied(position);
                }
            });
        } else {
            showRealnameDialog(context, user, type, position);
        }
    }

    /**
     * 静默校验实名制信息
     *
     * @param context  上下文对象参数
     * @param position 事件位置: 1登录后, 其他为支付后
     * @param mUser    传入当前用户信息
     * @param callback 实名流程异步回调
     */
    private void verifyUserRealnameNew(Activity context, final int position, final MiGameUser mUser, OnRealnameCallback callback) {
        Log.e("MiGameSDK", "RealnameProxy call verifyUserRealnameNew");
        if (mConfigs == null) {
            Log.e("MiGameSDK", "verifyUserRealnameNew configs data is null callback success default");
            callback.onRealnameSuccess();
            return;
        }

        // validate is true when the check for this position is switched off; the caller then
        // succeeds at once, without storing the callback or contacting the server.
        boolean validate = false;
        if (position == 1) {
            validate = !mConfigs.isLoginCheckEnable();
        } else {
            validate = !mConfigs.isPayCheckEnable();
        }
        if (validate) {
            callback.onRealnameSuccess();
            return;
        }

        // Stored before the async request so the handlers reached from parseVerifyData can report
        // to this caller and find the activity.
        mCallback = callback;
        mWeakReferenceContext = new WeakReference<>(context);
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("appid", mUser.getAppId());
                    params.put("userId", mUser.getUserId());
                    params.put("token", mUser.getToken());
                } catch (JSONException e) {
                    // A JSON failure is only printed; the request is sent with whatever fields
                    // were added.
                    e.printStackTrace();
                }

                RequestResult result = null;

                // The result, null included, goes straight to parseVerifyData for branching.
                result = HttpSender.synHttpPost(UrlPath.getInstance().verifyRealnameUrl(), params);
                Log.e("MiGameSDK", "synHttpPost result->" + result);

                parseVerifyData(position, mUser, result);

            }
        });
    }

    public void initConfig() {
        final JSONObject params = new JSONObject();
        try {
            params.put("appid", MiGameSdk.getInstance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fetch runs on the thread pool, so initConfig returns before mConfigs is set;
        // requestConfigs reports whether it has arrived.
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpSender.httpSyncPost(UrlPath.getInstance().fetchRealnameStratgy(), params);
                Log.e("MiGameSDK", "RealnameProxy fetch result ->" + result);
                // An empty or unparseable response leaves mConfigs unchanged, which is null on a
                // first run.
                if (!TextUtils.isEmpty(result)) {
                    // fetch success case
                    JSONObject jsonRes = null;
                    try {
                        jsonRes = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonRes != null) {
                        mConfigs = new RealnameConfigs(jsonRes);
                        Log.e("MiGameSDK", "RealnameProxy init mConfigs ->" + mConfigs.toString());

                        // The bizId and the heartbeat switch (as 1 or 0) are persisted for readers
                        // of SharedPreferencesUtil.
                        SharedPreferencesUtil.getInstance().saveString("realname_bizId", mConfigs.getBizId());
                        SharedPreferencesUtil.getInstance().saveInt("realname_heartStatus", mConfigs.isHeartbeatEnable() ? 1 : 0);
                    }
                }
            }
        });
    }

    /**
     * 是否支持心跳
     */
    public boolean isHeartbeatEnable() {
        // True only with the config loaded, heartbeat on, and at least one of the login or payment
        // checks mandatory.
        return mConfigs != null && mConfigs.isHeartbeatEnable() && (mConfigs.isLoginCheckMust() || mConfigs.isPayCheckMust());

    }

    /**
     * 是否支持未成年人上报
     */
    public boolean isMinorReportEnable() {
        return minorReportEnable;
    }

    ///**************************************************** - 公共调用接口 - *******************************************
    // ########################## 请求实名制配置信息 ############################

    /**
     * 异步获取接口
     */
    public interface OnConfigsCallback {
        void onConfigCompleted(boolean success);
    }

    /**
     * 根据是否已获取策略信息回调结果
     *
     * @param callback 异步回调接口
     */
    public void requestConfigs(int position, final OnConfigsCallback callback) {
        // Fetches nothing: it only reports whether initConfig has already stored a strategy.
        if (mConfigs == null) {
            if (callback != null) {
                callback.onConfigCompleted(false);
            }
            return;
        }
        if (callback != null) {
            callback.onConfigCompleted(true);
        }
    }

    // @********************************** 进行实名制校验操作 *****************************

    /**
     * 静默校验实名制信息
     *
     * @param context  上下文对象参数
     * @param position 事件位置: 1登录后, 其他为支付后
     * @param mUser    传入当前用户信息
     * @param callback 实名流程异步回调
     */
    public void verifyUserRealname(Activity context, final int position, final MiGameUser mUser, OnRealnameCallback callback) {
        // Public entry point; all the work happens in verifyUserRealnameNew.
        verifyUserRealnameNew(context, position, mUser, callback);
    }


}
