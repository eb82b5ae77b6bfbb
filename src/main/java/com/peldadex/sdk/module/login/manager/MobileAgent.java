/*
 * Routes mobile one-key login between the game-facing caller and a plugin chosen at init time, as
 * a process-wide singleton. init picks a plugin by the config's oauth channel and initializes it.
 * login then records the caller's Context and OnLoginCallback and starts that plugin. Presenters
 * report back through the onMobileAuth* methods, which track analytics and relay to the stored
 * callback. The onRequest* methods forward page, code and phone-check requests to a helper that
 * must first be set with registerHelper.
 */
package com.peldadex.sdk.module.login.manager;

import android.content.Context;
import android.util.Log;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.impl.IPluginMobile;
import com.peldadex.sdk.module.login.impl.IPluginMobileFactory;
import com.peldadex.sdk.module.login.impl.MPVerifyMobile;
import com.peldadex.sdk.module.login.impl.NEOauthMobile;
import com.peldadex.sdk.module.login.impl.SYOauthMobile;
import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 类描述：一键登录「代理」
 *
 */
public class MobileAgent {
    /**
     * Login method passed to Analytics.track for a mobile login.
     */
    public static final int LOGIN_MOBILE = 23;

    /**
     * Plugin chosen by init; it stays null until init runs, and login checks for that before
     * starting.
     */
    private IPluginMobile mProxy;
    private SetupConfig mConfig;
    private OnLoginCallback mCallback;
    /**
     * Context from the latest login, held weakly so this singleton does not keep it from being
     * collected; onMobileAuthFailed reads it to restart login on the fallback plugin.
     */
    private WeakReference<Context> weakContext;

    /**
     * Set by registerHelper and cleared by unregisterHelper; while it is null, every onRequest*
     * call only logs.
     */
    private RequestHelperCallback mHelperCallback;

    /**
     * Holder idiom: mInstance is built when getInstance first touches Holder, and class
     * initialization makes that creation happen once across threads.
     */
    private static class Holder {
        private static final MobileAgent mInstance = new MobileAgent();
    }

    public static MobileAgent getInstance() {
        return Holder.mInstance;
    }

    private MobileAgent() {
        Log.d("MiGameSDK", "MobileAgent constructor called...");
    }

    /**
     * 初始化操作
     *
     * @param context
     * @param config
     */
    public void init(Context context, SetupConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("please call init method with nonull params!!!");
        }
        // Channel 23001 selects NEOauthMobile, 23002 selects SYOauthMobile, and any other value
        // selects MPVerifyMobile; calling init again replaces the plugin.
        if (config.getOauthChannel() == 23001) {
            mProxy = (IPluginMobile) new IPluginMobileFactory(new NEOauthMobile()).getInstanceProxy();
        } else if (config.getOauthChannel() == 23002) {
            mProxy = (IPluginMobile) new IPluginMobileFactory(new SYOauthMobile()).getInstanceProxy();
        } else {
            mProxy = (IPluginMobile) new IPluginMobileFactory(new MPVerifyMobile()).getInstanceProxy();
        }
        this.mConfig = config;
        mProxy.init(context, config);
    }

    /**
     * 登录操作
     *
     * @param context
     * @param callback
     */
    public void login(Context context, OnLoginCallback callback) {
        // Stored before the proxy check so that both the failure path and later presenter
        // callbacks reach this caller.
        weakContext = new WeakReference<>(context);
        mCallback = callback;
        if (mProxy == null || mConfig == null) {
            mCallback.onLoginFailed(-1, "代理出错,请重启游戏再试试吧", "");
            return;
        }
        // Exceptions from the plugin's login are printed and not passed on to the callback.
        try {
            mProxy.login(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求浏览网页
     *
     * @param url
     * @param type
     */
    public void onRequestBrowseWeb(String url, int type) {
        Log.e("MiGameSDK",
                "LoginModule sendBrowseWebRequest");
        // Without a registered helper the request is dropped, so the caller's listener is never
        // invoked.
        if (mHelperCallback == null) {
            Log.e("MiGameSDK",
                    "please call registerRequestHelper before quick login");
        } else {
            // The second argument is always passed as null.
            mHelperCallback.requestBrowseWeb(url, null, type);
        }
    }

    /**
     * 请求验证码
     *
     * @param mobile
     * @param areaCode
     * @param callback
     */
    public void onRequestVerifyCode(String mobile, String areaCode, OnRequestListener callback) {
        Log.e("MiGameSDK",
                "LoginModule sendVerifyCodeRequest");
        if (mHelperCallback == null) {
            Log.e("MiGameSDK",
                    "please call registerRequestHelper before quick login");
        } else {
            mHelperCallback.requestVerifyCode(mobile, areaCode, callback);
        }
    }

    /**
     * 请求验证手机号码
     *
     * @param mobile
     * @param verifyCode
     * @param callback
     */
    public void onRequestCheckPhone(String mobile, String verifyCode, OnRequestListener callback) {
        Log.e("MiGameSDK",
                "LoginModule sendVerifyCodeRequest");
        if (mHelperCallback == null) {
            Log.e("MiGameSDK",
                    "please call registerRequestHelper before quick login");
        } else {
            mHelperCallback.requestCheckPhone(mobile, verifyCode, callback);
        }
    }

    /**
     * 登录取消
     *
     * @param resultCode
     * @param msg
     */
    public void onMobileAuthCancel(int resultCode, String msg) {
        Log.d("MiGameSDK", "MobileAgent receive callback onMobileAuthCancel >>> " + resultCode);
        // Records the login with status 2 and the cancel code before telling the caller.
        Analytics.track(BeanFactory.createLogin(
                "165.63.7.1.7845", 2, "",
                LOGIN_MOBILE, resultCode));
        if (mCallback != null) {
            mCallback.onLoginCancel(resultCode, msg);
        }
    }

    /**
     * 登录失败
     *
     * @param resultCode
     * @param msg
     * @param extra
     */
    public void onMobileAuthFailed(int resultCode, String msg, String extra) {
        Log.d("MiGameSDK", "MobileAgent receive callback onMobileAuthFailed >>> " + resultCode);
        // Any code but 23003, the code the verify-code presenter reports, restarts login on a new
        // MPVerifyMobile plugin using the Context saved by login; for example, 23002 from
        // SYOauthPresenterCompl falls back to code verification. Neither analytics nor mCallback
        // is told of the failure here.
        if (resultCode != 23003) {
            ((IPluginMobile) new IPluginMobileFactory(new MPVerifyMobile()).getInstanceProxy()).login(weakContext.get());
        }
    }

    /**
     * 登录成功
     *
     * @param resultCode
     * @param result
     * @param msg
     */
    public void onMobileAuthSuccess(int resultCode, JSONObject result, String msg) {
        Log.d("MiGameSDK", "MobileAgent receive callback onMobileAuthSuccess >>> " + resultCode);
        // Same tracking as the cancel path, but with status 0.
        Analytics.track(BeanFactory.createLogin(
                "165.63.7.1.7845", 0, "",
                LOGIN_MOBILE, resultCode));
        if (mCallback != null) {
            mCallback.onLoginSuccess(resultCode, result, msg);
        }
    }

    /**
     * 退出
     *
     * @param context
     */
    public void quit(Context context) {
        if (mProxy != null) {
            mProxy.quit(context);
        }
    }

    /**
     * 注册helper
     *
     * @param helper
     */
    public void registerHelper(RequestHelperCallback helper) {
        mHelperCallback = helper;
    }

    /**
     * 反注册helper
     */
    public void unregisterHelper() {
        mHelperCallback = null;
    }
}
