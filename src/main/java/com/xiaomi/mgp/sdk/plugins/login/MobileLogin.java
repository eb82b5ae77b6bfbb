/*
 * Adapts LoginModule's phone-number login to the SDK's IUser plugin contract for channel 23. init
 * registers the channel with CnUserRouter, fetches channel settings asynchronously and only then
 * calls LoginModule.init with an OAuth channel and credentials. It also registers a request helper
 * that LoginModule calls back to open web pages, request a verification code and check the phone
 * and code; each of these posts JSON through HttpSender and answers through the given
 * OnRequestListener. login keeps the caller's callback weakly so that the phone-check success
 * handler can also report success, and it maps LoginModule's outcomes to fixed result codes.
 * onActivityResult and onDestroy forward to LoginModule.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannelsConfig;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.LoginModule;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机登录模块实现，基于 {@link LoginModule}，配置见 {@link SetupConfig}。
 */

public class MobileLogin implements IUser {

    /**
     * Weak reference to the last non-null callback passed to login, read only by the phone-check
     * success handler; a cleared reference or a login never called simply skips that extra success
     * report.
     */
    private WeakReference<OnLoginUserCallback> mWfCallback;

    @Override
    public void init(final Activity activity, SDKConfigurations configurations) {
        Log.d("MiGameSDK", "Mobile Login call init");

        // Registers channel 23 with the router before the channel list is requested.
        CnUserRouter.getInstance().setupRouter(23);
        // LoginModule.init is called only inside this callback, on both the success and failure
        // branches, so the module is not configured until the channel list answers.
        MiChannelsConfig.getInstance().getChannels(new MiChannelsConfig.OnGetChannelsCallback() {
            @Override
            public void onGetChannelsCompleted(boolean result, List<MiChannel> mChannels) {
                if (result) {
                    MiChannel miChannel = null;
                    // The first entry with id 23 wins; any later duplicates are ignored.
                    for(MiChannel m : mChannels){
                        if(m.getChannelId() == 23){
                            miChannel = m;
                            break;
                        }
                    }
                    // With no entry for channel 23, a MiChannel is built from JSON holding channel
                    // 23 and empty sub-channel, app id and app key fields.
                    if(miChannel == null){
                        JSONObject object = new JSONObject();
                        try {
                            object.put("channelId", 23);
                            object.put("subChannel", "");
                            object.put("appid", "");
                            object.put("appKey", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        miChannel = new MiChannel("LOGIN_TYPES",object);
                    }
                    // The SDK-wide app id and key become LoginModule's own credentials, while the
                    // chosen channel's id and key are passed as the OAuth ones.
                    String appId = String.valueOf(MiGameSdk.getInstance().getAppId());
                    String appKey = String.valueOf(MiGameSdk.getInstance().getAppKey());
                    int oauthChannel;
                    // Sub-channel name picks the OAuth channel, e.g. "neteasy" gives 23001,
                    // "flashMobile" gives 23002, and any other name gives 23003.
                    switch (miChannel.getSubChannel()){
                        case "neteasy":
                            oauthChannel = 23001;
                            break;
                        case "flashMobile":
                            oauthChannel = 23002;
                            break;
                        default:
                            oauthChannel = 23003;
                            break;
                    }
                    LoginModule.getInstance().init(activity, new SetupConfig.Builder(appId, appKey)
                            .setOauthChannel(oauthChannel)
                            .setOauthAppId(miChannel.getChannelAppId())
                            .setOauthAppKey(miChannel.getChannelAppKey())
                            .setDebugEnable(true)
                            .create());
                }else {
                    // When fetching channels fails, LoginModule is still initialised with OAuth
                    // channel 23003 but with no OAuth app id or key set.
                    Log.e("MiGameSDK", "get channels config failed");
                    String appId = String.valueOf(MiGameSdk.getInstance().getAppId());
                    String appKey = String.valueOf(MiGameSdk.getInstance().getAppKey());
                    LoginModule.getInstance().init(activity, new SetupConfig.Builder(appId, appKey)
                            .setOauthChannel(23003)
                            .setDebugEnable(true)
                            .create());
                }
            }
        });
        // Registered straight after the channel request starts, without waiting for its callback;
        // LoginModule invokes these three methods during its login flow.
        LoginModule.getInstance().registerRequestHelper(new RequestHelperCallback() {
            @Override
            public void requestBrowseWeb(String url, JSONObject extra, int requestCode) {
                Log.e("MiGameSDK", "request browse web -->"+url);
                HashMap<String, String> mCookie = new HashMap<>();
                mCookie.put("","");
                // Opens the page for result under LoginModule's requestCode; the result only
                // reaches LoginModule if the host forwards its onActivityResult to this plugin.
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("cookie", mCookie);
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void requestCheckPhone(final String mobile, final String verifyCode, final OnRequestListener listener) {
                // Extension marks the login type "mgpmobile" with empty tokens and carries the
                // number, the code and a fixed area code "86".
                JSONObject extensionJSONObject = new JSONObject();
                try {
                    extensionJSONObject.put("loginType", "mgpmobile");
                    extensionJSONObject.put("token","");
                    extensionJSONObject.put("accessToken", "");
                    extensionJSONObject.put("mobile", mobile);
                    extensionJSONObject.put("verifyCode", verifyCode);
                    extensionJSONObject.put("areaCode", "86");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Here the app id is read as a long from the SDK configurations, whereas init
                // takes it from MiGameSdk.getAppId.
                long appIdLong = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                JSONObject bodyJSONObject = new JSONObject();
                try {
                    bodyJSONObject.put("appid", appIdLong);
                    bodyJSONObject.put("channelId", 23);
                    bodyJSONObject.put("userName", "");
                    bodyJSONObject.put("timestamp", StampUtils.timestamp());
                    // The nonce is derived from the login URL, and the timestamp comes from
                    // StampUtils.
                    bodyJSONObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                    bodyJSONObject.put("extension", extensionJSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An analytics event is tracked before the request, and another is tracked on each
                // outcome.
                Analytics.track(BeanFactory.createLogin("165.63.3.1.2485", 23));
                HttpSender.sendSynPost(UrlPath.getInstance().login(), bodyJSONObject, new HttpListener() {
                    @Override
                    public void onSuccess(int code, JSONObject response, String message) {
                        Analytics.track(BeanFactory.createLogin("165.63.7.1.7846",0, "", 23, 23003));
                        // This local mobile, taken from the response, shadows the method
                        // parameter; it is cached in shared preferences only when non-empty, and
                        // the whole response then goes to MiToken.parse.
                        String mobile = response.optString("mobile");
                        if (!TextUtils.isEmpty(mobile)) {
                            SharedPreferencesUtil.getInstance().saveString("mobile", mobile);
                        }
                        MiToken.parse(response);

                        JSONObject dataObject = new JSONObject();
                        try {
                            dataObject.put("state", true);
                            dataObject.put("mobile", mobile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The listener receives state true with the returned number and the raw
                        // HTTP code, whatever that code is.
                        listener.onCheckPhoneFinished(code, dataObject, "mobile verification request success");

                        // Besides the listener, when the stored login callback is still alive and
                        // code is 1, success is reported directly with the raw response, channel
                        // 23 and result 510011.
                        OnLoginUserCallback savedCallback = null != mWfCallback ? mWfCallback.get() : null;
                        if (null != savedCallback && code == 1) {
                            savedCallback.onLoginUserSuccess(23,510011,response);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Analytics.track(BeanFactory.createLogin("165.63.7.1.7846", 1, "", 23, 23003));
                        Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, 51002, 23));
                        JSONObject dataObject = new JSONObject();
                        try {
                            dataObject.put("state", false);
                            // On failure there is no response, so mobile here is the number that
                            // was submitted.
                            dataObject.put("mobile", mobile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCheckPhoneFinished(code, dataObject, "mobile verification request failed");
                    }
                });
            }

            @Override
            public void requestVerifyCode(final String mobile, final String areaCode, final OnRequestListener listener) {
                Log.e("MiGameSDK", "onVerifyCodeRequest mobile-->"+mobile + "-->areaCode-->"+areaCode);
                long appIdLong = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                JSONObject bodyJSONObject = new JSONObject();
                try {
                    bodyJSONObject.put("appid", appIdLong);
                    bodyJSONObject.put("mobile", mobile);
                    bodyJSONObject.put("areaCode", areaCode);
                    bodyJSONObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posts to the verify-code URL; unlike the phone check, this body has no
                // timestamp.
                HttpSender.sendSynPost(UrlPath.getInstance().getVerifyCode(), bodyJSONObject, new HttpListener() {
                    @Override
                    public void onFailed(int code, String message) {
                        JSONObject dataObject = new JSONObject();
                        try {
                            dataObject.put("state", false);
                            dataObject.put("mobile", mobile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onVerifyCodeFinished(code, dataObject, "verify code acquire failed");
                    }

                    @Override
                    public void onSuccess(int code, JSONObject response, String message) {
                        // If the response lacks "verifyCode", getString throws and the value stays
                        // null; the listener still gets state true, and because put with a null
                        // value removes the key, the object then has no verifyCode entry.
                        String verifyCode = null;
                        try {
                            verifyCode = response.getString("verifyCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject dataObject = new JSONObject();
                        try {
                            dataObject.put("state", true);
                            dataObject.put("mobile", mobile);
                            dataObject.put("verifyCode", verifyCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onVerifyCodeFinished(code, dataObject, "request verifyCode success");
                    }
                });
            }
        });
    }

    /**
     * Forwards to LoginModule and maps its outcomes to channel 23 with fixed results: cancel
     * 510013, failure 510012, success 510011 with LoginModule's data. LoginModule's own code and
     * message are not passed on.
     */
    @Override
    public void login(Activity activity, final OnLoginUserCallback callback) {
        // A null callback leaves any previously stored weak reference in place.
        if (null != callback) {
            mWfCallback = new WeakReference<>(callback);
        }

        LoginModule.getInstance().login(activity, new OnLoginCallback() {
            @Override
            public void onLoginCancel(int code, String message) {
                Log.e("MiGameSDK", "MobileLogin callback onLoginCancel");
                if (callback != null) {
                    callback.onLoginUserCancel(23,510013);
                }
            }

            @Override
            public void onLoginFailed(int code, String message, String detail) {
                Log.e("MiGameSDK", "MobileLogin callback onLoginFailed");
                if (callback != null) {
                    callback.onLoginUserFailed(23,510012);
                }
            }

            @Override
            public void onLoginSuccess(int code, JSONObject data, String message) {
                if (callback != null) {
                    callback.onLoginUserSuccess(23,510011,data);
                }
                Log.e("MiGameSDK", "MobileLogin callback onLoginSuccess");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MigameSDK", "MobileLogin call onActivityResult -->requestCode"+ requestCode);
        // Needed so that results from WebviewActivity, started by requestBrowseWeb, reach
        // LoginModule.
        LoginModule.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        Log.e("MigameSDK", "MobileLogin call onDestroy");
        LoginModule.getInstance().onDestory();
    }

}
