/*
 * Runs tourist login: the public touristLogin and touristLoginForDevice methods check the activity
 * and network, record the tourist type, and ask PeldaDexLoginController whether tourist login is
 * allowed. The answer arrives in canlogin_listener, which falls back to platform login or an error
 * token when refused, and otherwise picks the default or device-based flow from the stored type.
 * Both flows prefer platform login when a non-tourist token exists locally, then request a tourist
 * token and report it through onAuthResult, generating a visitor on success when the plugin
 * supports it. The activity is held only weakly between these steps.
 */
package com.peldadex.sdk.utils.tourist;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.CanTouristLoginListener;
import com.peldadex.sdk.PeldaDexLoginController;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.task.TouristLoginTask;
import com.peldadex.sdk.utils.XmToken;

import java.lang.ref.WeakReference;

/**
 * 游客登陆工具类
 */
public class TouristUtil {

    public final static String TAG = "PeldaDexSDK_TOURIST";
    /**
     * Set by init and read by every later step; get() returns null once the activity has been
     * collected, and that null is then passed to the login calls.
     */
    private WeakReference<Activity> mWrfActivity;

    private static final String PLUGIN_METHOD_LOGIN = "login";
    private static final String PLUGIN_METHOD_GENERATEVISITOR = "generateVisitor";

    private static TouristUtil mInstance;

    private TouristUtil() {
    }

    /**
     * Created on first call, without locking.
     */
    public static TouristUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TouristUtil();
        }
        return mInstance;
    }

    private boolean isSupport(String func) {
        return PeldaDexUser.getInstance().isSupport(func);
    }

    private boolean hasDeviceInfo() {
        // Device info counts as present when DeviceUtils.sAndroidId is non-empty;
        // touristLoginForDevice checks this before anything else.
        return !TextUtils.isEmpty(DeviceUtils.sAndroidId);
    }

    /**
     * 游客登陆,先检查是否允许游客登陆,再按游客类型走对应流程
     */
    public void touristLogin(Activity context) {
        Log.i(TAG, "touristLogin: begin");
        // The check is skipped when init returned early, for a null context or no network.
        if (!init(context, TouristType.DEFAULT)) {
            return;
        }
        PeldaDexLoginController.getInstance().checkTouristLogin(canlogin_listener);
    }

    public void touristLoginForDevice(Activity context) {
        Log.i(TAG, "touristLoginForDevice: begin");
        if (!init(context, TouristType.DEVICE)) {
            return;
        }
        PeldaDexLoginController.getInstance().checkTouristLogin(canlogin_listener);
    }

    /**
     * Returns false for a null context, or when the network check fails, in which case code 5 is
     * also sent through onResult; only after both checks pass are the activity, the analytics
     * event and the tourist type recorded.
     */
    private boolean init(Activity context, TouristType type) {
        if (context == null) {
            Log.i(TAG, "TouristUtil init context is null");
            return false;
        }
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5,
                    "network is not available");
            Log.i(TAG, "TouristUtil init network is not available");
            return false;
        }
        mWrfActivity = new WeakReference<>(context);
        Analytics.track(BeanFactory.createLogin("165.63.1.1.6656"));
        // canlogin_listener reads this type back to choose between the default and device flows,
        // so it has to be set before checkTouristLogin is called.
        PeldaDexSDK.getInstance().setTouristType(type);
        return true;
    }

    /**
     * 本地有非游客账号且渠道支持登录时,直接走渠道登录
     */
    private boolean defaultLoginCheck() {
        // Returns true when it has started platform login, which tells the caller to skip the
        // tourist request.
        boolean defaultTouristLogin = false;
        XmToken token = XmToken.getInstance();
        if (token != null && !token.isTouristAccount() && isSupport(PLUGIN_METHOD_LOGIN)) {
            Log.i(TAG, "TouristUtil defaultLoginCheck true");
            PeldaDexPlatform.getInstance().login(mWrfActivity.get());
            defaultTouristLogin = true;
        } else {
            Log.i(TAG, "TouristUtil defaultLoginCheck false");
        }
        return defaultTouristLogin;
    }

    private void defaultTouristLogin() {
        Log.i(TAG, "TouristUtil defaultTouristLogin");
        PeldaDexLoginController.getInstance().touristLogin(mWrfActivity.get(),
                new TouristLoginTask.OnLoginFinishedListener() {
                    @Override
                    public void onResult(UToken token) {
                        // The token is reported before any visitor generation, including a null or
                        // failed token.
                        PeldaDexSDK.getInstance().onAuthResult(token);
                        if (token != null && token.isSuc() && isSupport(PLUGIN_METHOD_GENERATEVISITOR)) {
                            Log.i(TAG, "touristLogin generateVisitor");
                            PeldaDexUser.getInstance().generateVisitor();
                        }
                    }
                });
    }

    private void touristLogin() {
        Log.i(TAG, "TouristUtil touristLogin");
        // Default flow: the tourist request runs only when no platform login was started.
        if (!defaultLoginCheck()) {
            defaultTouristLogin();
        }
    }

    private void touristLoginForDevice() {
        Log.i(TAG, "TouristUtil touristLoginForDevice");
        // Without an Android id no tourist token is requested: platform login is used if
        // supported, otherwise a token with code 31004 is reported.
        if (!hasDeviceInfo()) {
            if (isSupport(PLUGIN_METHOD_LOGIN)) {
                Log.i(TAG, "TouristUtil no device id:login");
                PeldaDexPlatform.getInstance().login(mWrfActivity.get());
            } else {
                Log.i(TAG, "TouristUtil no device id:callback");
                PeldaDexSDK.getInstance().onAuthResult(new UToken(31004));
            }
        } else {
            if (!defaultLoginCheck()) {
                PeldaDexLoginController.getInstance().touristLogin(mWrfActivity.get(),
                        new TouristLoginTask.OnLoginFinishedListener() {
                            @Override
                            public void onResult(UToken token) {
                                if (token == null) {
                                    Log.i(TAG, "touristLoginForDevice request token is null");
                                    PeldaDexSDK.getInstance().onAuthResult(new UToken(-1));
                                    return;
                                }
                                int code = token.getCode();
                                // Code 1002 switches to platform login when supported and returns
                                // without reporting the token or logging the code; without that
                                // support the token is reported as it is.
                                if (code == 1002) {
                                    if (isSupport(PLUGIN_METHOD_LOGIN)) {
                                        Log.i(TAG, "touristLoginForDevice login 2");
                                        PeldaDexPlatform.getInstance().login(mWrfActivity.get());
                                        return;
                                    } else {
                                        PeldaDexSDK.getInstance().onAuthResult(token);
                                    }
                                } else {
                                    PeldaDexSDK.getInstance().onAuthResult(token);
                                    if (token.isSuc() && isSupport(PLUGIN_METHOD_GENERATEVISITOR)) {
                                        Log.i(TAG, "touristLoginForDevice generateVisitor 2");
                                        PeldaDexUser.getInstance().generateVisitor();
                                    }
                                }
                                // Reached for every non-null token except the 1002 case that
                                // starts platform login.
                                Log.i(TAG, "touristLoginForDevice onAuthResult:" + code);
                            }
                        });
            }
        }
    }

    private CanTouristLoginListener canlogin_listener = new CanTouristLoginListener() {
        @Override
        public void onTouristResult(boolean result) {
            Log.i(TAG, "CanTouristLogin call back:" + result);
            // A refusal leads to platform login when the plugin supports login, otherwise to a
            // token with code 18.
            if (!result) {
                if (isSupport(PLUGIN_METHOD_LOGIN)) {
                    PeldaDexPlatform.getInstance().login(mWrfActivity.get());
                } else {
                    PeldaDexSDK.getInstance().onAuthResult(new UToken(18));
                }
                return;
            }
            if (PeldaDexSDK.getInstance().getTouristType() == TouristType.DEFAULT) {
                //游客登录
                touristLogin();
            } else {
                //游客登录 基于设备
                touristLoginForDevice();
            }
        }
    };
}
