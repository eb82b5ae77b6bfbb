/*
 * Central state holder for the SDK: the current activity, the loaded configuration and plugin
 * parameters, the last login result, and five listener lists. init resets those lists, registers
 * the game's SDKListener and one SDKActivityListener, loads the assets and the server base URL,
 * and then asks the user listeners for privacy consent. The proxies and the database are set up,
 * and init success is reported, only when that consent arrives as true. Results meant for the game
 * go to SDKListeners, mostly posted to the main thread. Internal events go synchronously to the
 * user, purchase, external and activity listeners, and lifecycle calls from the host activity are
 * forwarded the same way.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.constants.EnvConstants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.PluginParams;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.PropertiesUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiGameSdk {
    /**
     * Created on the first getInstance call without any locking. The constructor binds the handler
     * to the main looper, so work posted through runOnMainThread runs on the UI thread whichever
     * thread posts it.
     */
    private static MiGameSdk instance;

    private Activity context;

    /**
     * init sets this to the same Activity as context, not to its application context.
     */
    private Context application;

    private boolean privacyAccepted = false;

    private boolean needTouristLoginQuietly = false;

    private Handler handler;

    /**
     * Every listener list is a CopyOnWriteArrayList, so each dispatch loop iterates over a
     * snapshot. A listener that registers or unregisters another during a callback therefore
     * causes no ConcurrentModificationException.
     */
    private List<SDKListener> gameSdkListeners = new CopyOnWriteArrayList<>();

    private List<IGameActivityListener> gameActivityListeners = new CopyOnWriteArrayList<>();

    private List<IExternalsListener> externalsListeners = new CopyOnWriteArrayList<>();

    private List<IUserListener> userListeners = new CopyOnWriteArrayList<>();

    private List<IPurchaseListener> purchaseListeners = new CopyOnWriteArrayList<>();

    private SDKConfigurations sdkConfigurations;
    private String serverBaseUrl;
    private PluginParams pluginParams;
    private MiGameUser userInfo;
    /**
     * Holds the code from the latest onLoginCompleted call. It is reset to 0 together with
     * userInfo when that code is 51002.
     */
    private int userCode;

    private MiGameSdk() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static MiGameSdk getInstance() {
        if (instance == null) {
            instance = new MiGameSdk();
        }
        return instance;
    }

    public void onResume() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onStop();
        }
    }

    public void onStart() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onStart();
        }
    }

    public void onDestroy() {
        // pluginParams is null until init, so onDestroy needs init to have run. Plugins are
        // destroyed first (user, then pay), then activity listeners, then user listeners.
        Map<Integer, IUser> temps = getPluginParams().getUserPlugins();
        for (Map.Entry<Integer, IUser> integerIUserEntry : temps.entrySet()) {
            integerIUserEntry.getValue().onDestroy();
        }
        Map<Integer, IPay> pays = getPluginParams().getPayPlugins();
        for (Map.Entry<Integer, IPay> integerIPayEntry : pays.entrySet()) {
            integerIPayEntry.getValue().onDestroy();
        }
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onDestroy();
        }
        for (IUserListener listener : userListeners) {
            listener.onDestory();
        }
    }

    public void onExternalActivityCreate(Activity activity) {
        Log.d("MiGameSDK", "onExternalActivityCreate");
        for (IExternalsListener externalsListener : externalsListeners) {
            externalsListener.onExternalActivityCreate(activity);
        }
    }

    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        Log.d("MiGameSDK", "onExternalActivityNewIntent");
        for (IExternalsListener externalsListener : externalsListeners) {
            externalsListener.onExternalActivityNewIntent(activity, intent);
        }
    }

    public void onExternalCallback(Activity activity, Bundle bundle) {
        Log.d("MiGameSDK", "onExternalCallback");
        for (IExternalsListener externalsListener : externalsListeners) {
            externalsListener.onExternalCallback(activity, bundle);
        }
    }

    public void onLoginVisitor(Activity activity, int userType, String payload) {
        for (IUserListener listener : userListeners) {
            listener.onLoginVisitor(activity, userType, payload);
        }
    }

    public void onLoginCompleted(final int code, MiGameUser result) {
        // Code 51002 wipes the stored user first and then still falls into the final else branch.
        // Trace: 51002 leaves userInfo null, userCode 51002 and status 1. 51001 with a non-null
        // user stores it with status 0 and takes its channel id. 51001 with a null result goes to
        // else with status 1 and keeps the channel id -9999. 51003 gives status 2 and leaves any
        // earlier userInfo in place.
        if (code == 51002) {
            userCode = 0;
            userInfo = null;
            UserDataManager.getInstance().clearUserData();
        }
        int channelId = -9999;
        int status;
        if (code == 51001 && result != null) {
            userCode = code;
            userInfo = result;
            status = 0;
            channelId = userInfo.getChannelId();
        } else if (code == 51003) {
            userCode = code;
            status = 2;
        } else {
            userCode = code;
            status = 1;
        }
        Analytics.track(BeanFactory.createLogin("165.63.3.1.2487", status, userCode, channelId));
        // Unlike the other SDKListener callbacks, the login result is delivered synchronously on
        // the calling thread.
        for (SDKListener sdkListener : getGameSdkListeners()) {
            sdkListener.onLoginResult(code, result);
        }
    }

    public void onVisitorAcquireUserStart(Activity activity) {
        for (IUserListener listener : userListeners) {
            listener.onAcquireUserStart(activity);
        }
    }

    public void onVisitorAcquireUserCompleted(int code, int cp_code, MiGameUser miGameUser) {
        for (IUserListener listener : userListeners) {
            listener.onAcquireUserFinished(code, cp_code, miGameUser);
        }
    }

    public void onLoginUserStart(Activity activity, int channelIdOfPlugin, UserProxy.OnUserLoginListener listener) {
        for (IUserListener userListener : userListeners) {
            userListener.onLoginUserStart(activity, channelIdOfPlugin, listener);
        }
    }

    public void onLoginAuthFinished(int retCode, int retCpCallbackCode, MiGameUser miGameUser) {
        for (IUserListener listener : userListeners) {
            listener.onLoginUserFinished(retCode, retCpCallbackCode, miGameUser);
        }
    }

    public void onLogoutCompleted(final int code, final String result) {
        // Posting keeps game callbacks on the main thread even when the result was produced on a
        // background thread. It also means they run after the current call returns.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener item : gameSdkListeners) {
                    item.onLogoutResult(code, result);
                }
            }
        });
    }

    public void onGenerateVisitorCompleted(final boolean isOldVisitor, final OnVisitorRegisterCallback loginCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener item : gameSdkListeners) {
                    item.onGenerateVisitorResult(isOldVisitor, loginCallback);
                }
            }
        });
    }

    public void onInitCompleted(final int code, final String result) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener item : gameSdkListeners) {
                    item.onInitResult(code, result);
                }
            }
        });
    }

    public void onPayCompleted(final int code, final int channelId, final String result) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener item : gameSdkListeners) {
                    item.onPayResult(code, channelId, result);
                }
            }
        });
    }

    public void onEnterPurchasePrepare(final Activity activity, final int pluginId, final MiGameOrder miGameOrder) {
        // Purchase and user listener events are not posted: they run inline on the caller's
        // thread. Here that is the main thread, because MiGamePlatform.pay has already posted the
        // call.
        for (IPurchaseListener pListener : purchaseListeners) {
            pListener.onPurchasePreparing(activity, pluginId, miGameOrder);
        }
    }

    public void onEnterPurchaseCompleted(final int cp_code, final int plugin_code, final int retCode, final String message) {
        for (IPurchaseListener pListener : purchaseListeners) {
            pListener.onPurchaseCompleted(cp_code, plugin_code, retCode, message);

        }
    }

    public void onLinkVisitorCompleted(final int code, final MiGameUser result, final OnVisitorLinkCallback bindCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener item : gameSdkListeners) {
                    item.onLinkVisitorResult(code, result, bindCallback);
                }
            }
        });
    }

    public void onQueryProductsCompleted(final int code, final Map<String, MiGameProduct> map) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener item : gameSdkListeners) {
                    item.onQueryProductsResult(code, map);
                }
            }
        });
    }

    public void onRouterInit() {
        for (IUserListener listener : userListeners) {
            listener.onInit();
        }
    }

    public void onShareCompleted(final int retCode, final String retMsg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener item : gameSdkListeners) {
                    item.onShareResult(retCode, retMsg);
                }
            }
        });
    }

    public void exit(Activity context) {
        // Finishes the activity and, 250 ms later on the handler of the calling thread's looper,
        // ends the process with System.exit. The delay gives the finish a chance to be processed
        // first.
        context.getApplication();
        context.finish();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                System.exit(0);
                // 杀死当前进程
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 250L);
    }

    public void requestPrivacy(Context activity, OnRequestPrivacyCallback callback) {
        for (IUserListener listener : userListeners) {
            listener.onRequestPrivacy(activity, callback);
        }
    }

    public void init(Activity activity, SDKListener gamePlatformListener) {
        // Both context fields hold this activity, and getContext returns it afterwards for toasts
        // and the share proxy.
        this.context = activity;
        this.application = activity;

        // Clearing every list makes a repeated init replace the previous listeners instead of
        // adding duplicates. The game listener is added even when it is null, so callers should go
        // through MiGamePlatform.init, which rejects null.
        if (!externalsListeners.isEmpty()) {
            externalsListeners.clear();
        }

        if (!purchaseListeners.isEmpty()) {
            purchaseListeners.clear();
        }

        if (!userListeners.isEmpty()) {
            userListeners.clear();
        }

        if (!gameSdkListeners.isEmpty()) {
            gameSdkListeners.clear();
        }
        gameSdkListeners.add(gamePlatformListener);

        if (!gameActivityListeners.isEmpty()) {
            gameActivityListeners.clear();
        }
        gameActivityListeners.add(new SDKActivityListener());

        // An empty result from the properties asset aborts init with IllegalArgumentException,
        // before the plugin JSON is read.
        Map<String, String> config = PropertiesUtils.obtainAssetsConfigs(activity, "mi_osdk_configs.properties");
        if (config.isEmpty()) {
            throw new IllegalArgumentException("OSDK初始化失败,请检查是否配置文件存在!!!");
        } else {
            sdkConfigurations = new SDKConfigurations(config);
        }

        pluginParams = new PluginParams(PropertiesUtils.obtainAssetsPlugin(activity, "osdk_plugins.json"));
        PluginsUtil.init(activity);
        //设置sdk-server入口地址
        if (TextUtils.isEmpty(serverBaseUrl) && TextUtils.equals(BuildConfig.FLAVOR, "cn")) {
            serverBaseUrl = sdkConfigurations.getString("SDK_SERVER_BASEURL");
            if (TextUtils.isEmpty(serverBaseUrl)) {
                throw new IllegalArgumentException("OSDK初始化失败,请检查是否配置文件中是否配置SDK_SERVER_BASEURL");
            }
        }
        UrlPath.getInstance().setBaseUrl(serverBaseUrl);
        Log.e("MiGameSDK", "config debug-->" + EnvConstants.IS_DEBUG);
        Log.e("MiGameSDK", "config env-->" + EnvConstants.HOST_SDK_BASE);
        // In debug builds the URL from EnvConstants overrides the one just set. setServerBaseUrl
        // pushes it to UrlPath again.
        if (EnvConstants.IS_DEBUG) {
            setServerBaseUrl(EnvConstants.HOST_SDK_BASE);
        }

        // Consent is requested from whatever user listeners are registered at this point, and the
        // callback must come from one of them. A false answer reports 51812. A true answer
        // initialises the database, the user, pay and share proxies in that order, then reports
        // 51810. Both reports are posted to the main thread.
        requestPrivacy(activity, new OnRequestPrivacyCallback() {
            @Override
            public void onFinished(boolean isPrivacyAgree) {
                Log.e("MiGameSDK", "requestPrivacy callback ->" + isPrivacyAgree);
                privacyAccepted = isPrivacyAgree;
                if (!privacyAccepted) {
                    MiGameSdk.getInstance().onInitCompleted(51812, "privacy init failed!!");
                } else {
                    DBManagerOperation.init(activity.getApplicationContext());
                    UserProxy.getInstance().init();
                    PayProxy.getInstance().init();

                    ShareProxy.getInstance().init(MiGameSdk.getInstance().getContext());


                    MiGameSdk.getInstance().onInitCompleted(51810, "init success");
                }
            }
        });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onCreate();
        }
    }

    public void runOnMainThread(Runnable runner) {
        // The handler is assigned in the constructor, so posting is the normal path. Even a call
        // made on the main thread is queued rather than run inline, and it runs after the current
        // message finishes.
        if (handler != null) {
            handler.post(runner);
        } else {
            if (context != null) {
                context.runOnUiThread(runner);
            }
        }
    }

    public void setNeedTouristLoginQuietly(boolean need) {
        needTouristLoginQuietly = need;
    }

    /**
     * Updates both this field and UrlPath immediately, so later requests use the new base, whether
     * called before or after init.
     */
    public void setServerBaseUrl(String baseUrl) {
        serverBaseUrl = baseUrl;
        Log.d("MiGameSDK","MiGameSdk call setServerBaseUrl -->" + serverBaseUrl);
        UrlPath.getInstance().setBaseUrl(serverBaseUrl);
    }


    public Activity getContext() {
        return context;
    }

    public long getAppId() {
        // This and the other configuration getters below dereference sdkConfigurations, which
        // exists only after init has loaded the properties asset.
        return getSdkConfigurations().getLong("appid");
    }

    public String getAppKey() {
        return getSdkConfigurations().getString("appkey");
    }

    public PluginParams getPluginParams() {
        return pluginParams;
    }

    public List<SDKListener> getGameSdkListeners() {
        return gameSdkListeners;
    }

    public List<IExternalsListener> getExternalsListeners() {
        return externalsListeners;
    }

    public SDKConfigurations getSdkConfigurations() {
        return sdkConfigurations;
    }

    public List<IGameActivityListener> getGameActivityListeners() {
        return gameActivityListeners;
    }

    public List<IUserListener> getLoginListeners() {
        return userListeners;
    }

    public List<IPurchaseListener> getPurchaseListeners() {
        return purchaseListeners;
    }

    public String getClientPrivateKey() {
        return getSdkConfigurations().getString("CLIENT_PRIVATE_KEY");

    }

    public String getServerPublicKey() {
        return getSdkConfigurations().getString("SERVER_PUBLIC_KEY");
    }

    public MiGameUser getUserInfo() {
        return userInfo;
    }

    public int getUserCode() {
        return userCode;
    }

    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    public String getPhoneQuickAppId() {
        return getSdkConfigurations().getString("neteasyappid");
    }

    /**
     * 配置登录参数
     */
    public List<String> getLoginTypes() {
        // LOGIN_TYPES is a comma-separated list from which every entry equal to "100" is dropped.
        // For example "1,100,2" yields ["1", "2"]. Entries are not trimmed, so " 100" would be
        // kept.
        String loginType = getInstance().getSdkConfigurations().getString("LOGIN_TYPES");
        String[] split = loginType.split(",");
        ArrayList<String> objects = new ArrayList<>(Arrays.asList(split));
        // 不支持游客登录
        List<String> result = new ArrayList<>();
        for (String s : objects) {
            if (TextUtils.equals(s, "100")){
                continue;
            }
            result.add(s);
        }
        return result;
    }

    /**
     * 配置支付插件
     */
    public List<String> getPayTypes() {
        // Unlike getLoginTypes, every comma-separated entry is returned unfiltered, in
        // configuration order.
        String payType = getInstance().getSdkConfigurations().getString("PAY_TYPES");
        String[] split = payType.split(",");
        ArrayList<String> objects = new ArrayList<>(Arrays.asList(split));
        return objects;
    }

    public String getPackageName() {
        // Uses the activity stored by init, so it needs init to have run first.
        return context.getPackageName();
    }


    public Context getApplication() {
        return application;
    }

    public boolean isNeedTouristLoginQuietly() {
        return needTouristLoginQuietly;
    }
}
