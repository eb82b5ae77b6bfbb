/*
 * Public entry point that game code calls for setup, login, sharing, payment and logout, built on
 * the MiGameSdk singleton and the user, share and pay proxies. init has to succeed first, because
 * signInUser reads the app id from the configuration that MiGameSdk.init loads. Most calls are
 * wrapped in a Runnable and posted through MiGameSdk.runOnMainThread, so they return at once and
 * run later on the main thread. Results do not come back as return values: they flow through
 * MiGameSdk, which passes them on to its registered listeners.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiGamePlatform {

    private static MiGamePlatform mInstance;

    private MiGamePlatform() {
        initMonitor();
    }

    private void initMonitor() {
    }

    /**
     * The instance is created lazily under a class-level lock. The null check is repeated inside
     * the lock so that concurrent first callers build only one instance.
     */
    public static MiGamePlatform getInstance() {
        if (mInstance == null) {
            synchronized (MiGamePlatform.class) {
                if (mInstance == null) {
                    mInstance = new MiGamePlatform();
                }
            }
        }

        return mInstance;
    }

    /**
     * A null listener is only logged, which leaves MiGameSdk without configuration. Otherwise the
     * call goes straight to MiGameSdk.init, which throws IllegalArgumentException when the
     * properties asset is empty.
     */
    public void init(final Activity activity, final SDKListener sdkListener) {
        if (sdkListener == null) {
            Log.e("MiGameSDK", "the sdk listener can not be null");
            return;
        }
        MiGameSdk.getInstance().init(activity, sdkListener);
    }

    public void signInUser(String uid, String token, String nucleusUid) {
        // Passes a null callback, so the login listener in the private overload takes its
        // analytics-and-forward branch for every outcome.
        signInUser(uid, token, nucleusUid, null);
    }

    private void signInUser(final String uid, String token, final String nucleusUid, final OnSignUserCallback listener) {
        // uid and token are required. nucleusUid is not checked and is sent as userName as given.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)){
            Log.d("MiGameSDK","sign in user can not be null,please check your method");
            return;
        }
        Log.d("MiGameSDK", "sign in user -->" + uid);
        JSONObject extension = new JSONObject();
        try {
            extension.put("userId", uid);
            extension.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getSdkConfigurations is null until MiGameSdk.init has run, so signing in before init
        // fails here.
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        Log.d("MiGameSDK","sign in appid -->" + appId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appId);
            jsonObject.put("channelId", 22);
            jsonObject.put("userName", nucleusUid);
            jsonObject.put("timestamp", StampUtils.timestamp());
            // The nonce is produced by StampUtils from the login path held by UrlPath, whose base
            // URL MiGameSdk.init sets.
            jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            jsonObject.put("extension", extension);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Channel 22 goes both as the argument here and as channelId in the body. Each callback
        // tracks a login event whose second argument is 0 for success, 1 for failure and 2 for
        // cancel. It then hands the result to MiGameSdk.onLoginAuthFinished, which passes it on to
        // the user listeners. The failure and cancel callbacks pass a null user.
        UserProxy.getInstance().fetchLoginData(22, jsonObject, new UserProxy.OnUserLoginListener() {
            @Override
            public void onUserLoginSuccess(int channelId, int code, int status, MiGameUser user) {
                // Only a null callback triggers the tracking and forwarding; a caller that
                // supplied a callback would get neither from this listener.
                if (listener == null) {
                    Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 0, code, channelId));
                    MiGameSdk.getInstance().onLoginAuthFinished(code, status, user);
                }

            }

            @Override
            public void onUserLoginFailed(int channelId, int code, int status) {
                if (listener == null) {
                    Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, code, channelId));
                    MiGameSdk.getInstance().onLoginAuthFinished(code, status,null);
                }

            }

            @Override
            public void onUserLoginCancel(int channelId, int code, int status) {
                if (listener == null) {
                    Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 2, code, channelId));
                    MiGameSdk.getInstance().onLoginAuthFinished(code, status, null);
                }
            }
        });
    }

    public void loginChannelUser(final Activity activity, final int pluginId) {
        // The plugin-specific login is posted to the main thread, so this returns before UserProxy
        // is reached.
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().loginChannelUser(activity, pluginId);
            }
        });
    }

    public void loginUser(final Activity activity) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().loginUser(activity);
            }
        });
    }

    public void login(final Activity activity) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().login(activity);
            }
        });
    }

    public void loginVisitor(final Activity activity, final int userType, final String params) {
        // Unlike the other login entry points, this call is not posted, so UserProxy runs on the
        // caller's thread.
        UserProxy.getInstance().loginVisitor(activity, userType, params);
    }

    public void linkUser(final Activity activity) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The fixed 51804 and the null third argument are passed to UserProxy unchanged.
                UserProxy.getInstance().linkUser(activity, 51804, null);
            }
        });
    }

    public void openUserCenter(final Activity activity) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().openUserCenter(activity);
            }
        });
    }

    public void logout(final int retCode, final String retMsg) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Local user data is cleared before anyone is told. onLogoutCompleted posts
                // another main-thread message, so SDK listeners hear of the logout only after this
                // toast has been shown.
                UserDataManager.getInstance().clearUserData();
                MiGameSdk.getInstance().onLogoutCompleted(retCode, retMsg);
                Toast.makeText(MiGameSdk.getInstance().getContext(),
                        ResourcesUtils.getString(MiGameSdk.getInstance().getContext(), "migame_logout_tiptext"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void share(final Activity activity, final MiGameShareParams miGameShareParams) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // share always uses plugin id 1009, while shareChannel lets the caller choose the
                // plugin.
                ShareProxy.getInstance().share(activity, 1009, miGameShareParams);
            }
        });
    }


    public void shareChannel(final Activity activity, final int pluginId, final MiGameShareParams miGameShareParams) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareProxy.getInstance().share(activity, pluginId, miGameShareParams);
            }
        });
    }

    public void queryProducts(final int pluginId, List<String> list) {
        PayProxy.getInstance().queryProducts(list);
    }

    public void pay(final Activity activity, final MiGameOrder miGameOrder) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // pay passes plugin id -1 where payChannel passes the caller's id. Neither calls
                // PayProxy directly: both only notify the purchase listeners on the main thread.
                MiGameSdk.getInstance().onEnterPurchasePrepare(activity, -1, miGameOrder);
            }
        });
    }

    public void payChannel(final Activity activity, final int pluginId, final MiGameOrder miGameOrder) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MiGameSdk.getInstance().onEnterPurchasePrepare(activity, pluginId, miGameOrder);
            }
        });
    }

    public interface OnSignUserCallback {
        /**
         * 登録/ログインが終わった
         *
         * @param uid 登録あるいはログインしたユーザーID
         * @param isRegFirst 初回ログイン/登録ユーザーの場合、true
         */
        void onSignUserSuccess(String uid, boolean isRegFirst);
    }
}
