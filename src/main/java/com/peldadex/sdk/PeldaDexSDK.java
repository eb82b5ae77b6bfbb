/*
 * Process-wide singleton that holds the app configuration, the current Activity and the logged-in
 * token, and relays results to the game listener. The configuration is read twice. onAppAttach
 * reads it at Application start, and init reads it again from the Activity before setting up
 * PathConstants, the visitor id, ReportSDK and OpenV2Utils. setupSDK then starts the points, pay
 * and user plugins. Server auth runs on the shared thread pool; its result is posted to the main
 * thread, as are share, tourist-bind and first-tourist callbacks. onResult, logout, privacy,
 * product and recharge results call the listener on the caller's thread.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.EnvConstants;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexPoints;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.report.ReporterAssetsUtils;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.open.OpenV2Utils;
import com.peldadex.sdk.utils.tourist.TouristType;
import com.xiaomi.mgp.sdk.MiGameSdk;

import java.util.Map;

/**
 * SDK的状态和回调中心：保存配置、当前Activity和登录token，把渠道和服务器的结果转给
 * PeldaDexPlatform安装的IXMGameSDKListener（在主线程）。
 * 配置读自 assets/peldadex_developer_config.properties。
 */
public class PeldaDexSDK {

    private static final String TAG = "PeldaDexSDK";
    public static final String CONFIG_FILE = "peldadex_developer_config.properties";
    /** 本SDK的版本号，随每个请求发给服务器 */
    private static final String SDK_VERSION_CODE = "107061";

    /**
     * Created on the first getInstance call, and all fields below live as long as the process.
     */
    private static PeldaDexSDK instance;

    private Application application;
    /**
     * Despite its name, this holds the latest Activity passed to init, setupSDK or setContext, and
     * getContext returns it.
     */
    private Activity context;
    /**
     * Bound to the main looper, so posts from runOnMainThread land on the UI thread whatever
     * thread calls it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SDKParams sdkParams;
    private IXMGameSDKListener listener;
    private ActivityCallbackAdapter activityCallback;
    /**
     * Copied from AppConfig in init and stays false until init runs.
     */
    private boolean customPrivacyPolicyAccepted;
    /**
     * Starts as DEFAULT and changes only through setTouristType.
     */
    private TouristType touristType = TouristType.DEFAULT;
    /**
     * Set only by a successful auth or tourist bind and cleared by onLogout. getUToken and
     * getSDKUserID read it.
     */
    private UToken uToken;

    /**
     * Filled by readConfig. appID and both channel numbers fall back to 0 when their key is absent
     * or not numeric.
     */
    private long appID;
    private String appKey;
    private String appPubkey;
    private String appPrikey;
    private int currChannel;
    private int subChannel;

    private PeldaDexSDK() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static PeldaDexSDK getInstance() {
        if (instance == null) {
            instance = new PeldaDexSDK();
        }
        return instance;
    }

    /**
     * 读取配置，初始化服务器地址、访客id，再按地区初始化（国内直接setupSDK）。
     * 配置缺失时抛出IllegalArgumentException，由PeldaDexPlatform报告初始化失败。
     */
    public void init(Activity activity, AppConfig config) {
        // The Activity and its Application replace whatever onAppAttach stored earlier.
        this.context = activity;
        this.application = activity.getApplication();
        this.customPrivacyPolicyAccepted = config.isCustomPrivacyPolicyAccepted();
        // Must run before ReportSDK.init, because that call passes the appID, appKey and channel
        // numbers that readConfig sets.
        readConfig(activity);

        PathConstants.getInstance().init();
        PeldaDexVisitorID.init(application);
        // A CN area gives data region "CN" and a domestic app. Any other area uses its enum name,
        // so RU gives region "RU" with setGlobalApp(true).
        ReportSDK.getInstance().init(application, new ReportConfigs.Builder(String.valueOf(appID), appKey)
                .setChannelId(currChannel).setSubChannelId(subChannel)
                .setDataRegion(config.getGameArea() == PeldaDexArea.CN ? "CN" : config.getGameArea().toString())
                .setGlobalApp(config.getGameArea() != PeldaDexArea.CN)
                .setCustomPrivacyPolicyAccepted(customPrivacyPolicyAccepted).create());
        if (customPrivacyPolicyAccepted) {
            DeviceUtils.init(application); // 隐私协议已接受才读取设备标识
        }
        // Runs last, after ReportSDK and the visitor id are ready, so anything it starts can
        // already report.
        OpenV2Utils.openV2Init(activity, config.getGameArea());
    }

    /**
     * 应用启动时由PeldaDexApplication调用：记下Application并读取配置，
     * Application的代理（OsdkApplicationProxy）在游戏初始化SDK之前就要用到渠道配置
     */
    public void onAppAttach(Application application) {
        // Gives getApplication a value before the game calls init.
        this.application = application;
        readConfig(application);
    }

    private void readConfig(Context context) {
        Map<String, String> configs = ReporterAssetsUtils.obtainAssetsConfigs(context, CONFIG_FILE);
        // If the file yields no entries, whether it is missing or empty, this throws before any
        // field has changed, so earlier values stay as they were.
        if (configs.isEmpty()) {
            throw new IllegalArgumentException(CONFIG_FILE + " is missing or empty");
        }
        sdkParams = new SDKParams(configs);
        // getLong trims before parsing, so a value of " 12 " gives 12, while a missing or
        // non-numeric value gives 0.
        appID = sdkParams.getLong("PeldaDexAPPID", 0);
        appKey = sdkParams.getString("PeldaDexAPPKEY");
        appPubkey = sdkParams.getString("PeldaDexPUBKEY");
        appPrikey = sdkParams.getString("PeldaDexPRIKEY");
        // Channel numbers are parsed as long and cast to int, so a value beyond int range wraps
        // around.
        currChannel = (int) sdkParams.getLong("PeldaDexCHANNEL", 0);
        subChannel = (int) sdkParams.getLong("PeldaDexSUB_CHANNEL", 0);
        Log.d(TAG, "init appID:" + appID + " channel:" + currChannel + " subChannel:" + subChannel);
    }

    /**
     * 地区确定之后（settings为null表示国内）初始化各插件；用户插件创建时报告初始化结果
     */
    public void setupSDK(Activity activity, SDKSettings settings) {
        // Replaces the stored Activity with the one passed here.
        this.context = activity;
        Log.d(TAG, "setupSDK env:" + (settings == null ? "CN" : settings.getEnv()));
        // Plugins start in a fixed order (points, then pay, then user), so reporting is set up
        // before the user plugin reports the init result.
        PeldaDexPoints.getInstance().init();
        PeldaDexPay.getInstance().init();
        PeldaDexUser.getInstance().init();
    }

    public void setSDKListener(IXMGameSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    /**
     * 总是投递到主线程的消息队列，调用方当前的流程先走完
     */
    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 没有网络时提示用户并返回false
     */
    public boolean checkNetworkAvailableNotify(Context context) {
        // Only when SDKTools finds no connected active network does the user see the toast.
        if (SDKTools.isNetworkAvailable(context)) {
            return true;
        }
        Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        return false;
    }

    // ---------------- 结果回调 ----------------

    public void onResult(final int code, final String msg) {
        Log.d(TAG, "onResult code:" + code + " msg:" + msg);
        // Calls the listener on the caller's thread. With no listener set, the result is only
        // logged.
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * 渠道登录成功：把渠道结果交给服务器验证，得到token后报告onAuthResult
     */
    public void onLoginResult(final String result) {
        // The raw channel result reaches the game at once, before server verification starts.
        if (listener != null) {
            listener.onLoginResult(result);
        }
        // Verification runs on the shared pool to keep the network call off the caller's thread.
        // onAuthResult then moves back to the main thread.
        PeldaDexUtils.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                onAuthResult(PeldaDexProxy.auth(result));
            }
        });
    }

    public void onAuthResult(final UToken token) {
        // Only a non-null, successful token is stored. A failed token still reaches the listener
        // but leaves the previous uToken in place.
        if (token != null && token.isSuc()) {
            this.uToken = token;
            // 下次启动时PeldaDexLoginController.lastTimeLogin据此选择登录方式
            SharedPreferenceUtil.getInstance(application).putBoolean("IS_NEW_USER", false);
            SharedPreferenceUtil.getInstance(application).putBoolean("PREVIOUS_LOGIN_IS_TOURIST", token.isTouristAccount());
        }
        // The listener receives every token on the main thread, null included.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuthResult(token);
                }
            }
        });
    }

    public void onTouristBindResult(final UToken token) {
        // Same rule as auth: only a successful token replaces uToken, but the listener hears every
        // result.
        if (token != null && token.isSuc()) {
            this.uToken = token;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTouristBindCompleted(token);
                }
            }
        });
    }

    public void onLogout(int code, String msg) {
        // The token is cleared before the game is told, so getSDKUserID already returns null
        // inside onLogout.
        this.uToken = null;
        if (listener != null) {
            listener.onLogout(code, msg);
        }
    }

    public void onShareResult(final int code, final String msg) {
        // Share results are posted to the main thread, unlike onResult, which calls the listener
        // directly.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShareCallback(code, msg);
                }
            }
        });
    }

    public void onFirstTouristLogin() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFirstTouristLogin();
                }
            }
        });
    }

    public void onPrivacyResult(int code, String msg) {
        if (listener != null) {
            listener.onPrivacyCallback(code, msg);
        }
    }

    public void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products) {
        if (listener != null) {
            listener.onFetchProductCallback(code, products);
        }
    }

    public void onRechargeResult(int code, PeldaDexOrder order) {
        if (listener != null) {
            listener.onRechargeCallback(code, order);
        }
    }

    // ---------------- 游戏Activity生命周期 ----------------

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) {
            activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onResume() {
        // Resume, pause and destroy are each reported as points before the channel adapter sees
        // the event.
        PeldaDexPoints.getInstance().reportOnResume();
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        PeldaDexPoints.getInstance().reportOnPause();
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        PeldaDexPoints.getInstance().reportOnDestory();
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    // ---------------- 微信回调（交给com.xiaomi.mgp.sdk层的WXHelperUtil） ----------------

    public void onWxCreate(Activity activity) {
        Log.d(TAG, "onWxCreate " + activity);
        // Each external-Activity event goes straight to MiGameSdk without changing any state here,
        // while onWxDestroy below only logs.
        MiGameSdk.getInstance().onExternalActivityCreate(activity);
    }

    public void onWxNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onWxNewIntent " + activity);
        MiGameSdk.getInstance().onExternalActivityNewIntent(activity, intent);
    }

    public void onWxResp(Activity activity, Bundle bundle) {
        Log.d(TAG, "onWxResp " + bundle);
        MiGameSdk.getInstance().onExternalCallback(activity, bundle);
    }

    public void onWxDestroy(Activity activity) {
        Log.d(TAG, "onWxDestroy " + activity);
    }

    // ---------------- 状态和配置 ----------------

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        // Returns null until init, setupSDK or setContext has run, because onAppAttach stores only
        // the Application.
        return context;
    }

    public void setContext(Activity activity) {
        this.context = activity;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public long getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppPubkey() {
        return appPubkey;
    }

    public String getAppPrikey() {
        return appPrikey;
    }

    public int getCurrChannel() {
        return currChannel;
    }

    public int getSubChannel() {
        return subChannel;
    }

    public String getChannelConfigDescId() {
        // These config getters return null both before any config is read and when the key is
        // missing.
        return sdkParams == null ? null : sdkParams.getString("PeldaDexCHANNEL_CONFIG_DESC_ID");
    }

    public String getChannelName() {
        return sdkParams == null ? null : sdkParams.getString("PeldaDexCHANNEL_NAME");
    }

    public String getAppName() {
        return sdkParams == null ? null : sdkParams.getString("PeldaDexAPP_NAME");
    }

    public String getBuglyId() {
        return sdkParams == null ? null : sdkParams.getString("PeldaDexBUGLY_ID");
    }

    public String getPeldaDexRechargeURL() {
        return sdkParams == null ? null : sdkParams.getString("PeldaDexRECHARGE_URL");
    }

    public String getSDKVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * 单机游戏：下单时带上appID，并在本地保存订单用于补单
     */
    public boolean isSingleGame() {
        // A flag is true only for the value "true" in any letter case, and an absent key or a null
        // sdkParams means false.
        return sdkParams != null && sdkParams.getBoolean("PeldaDexSINGLE_GAME");
    }

    /**
     * 支付前是否先向服务器下单
     */
    public boolean isGetOrder() {
        return sdkParams != null && sdkParams.getBoolean("PeldaDexGET_ORDER");
    }

    public boolean isTourisQuietly() {
        return sdkParams != null && sdkParams.getBoolean("PeldaDexTOURIST_QUIETLY");
    }

    public boolean isDebug() {
        // Comes from a build constant, not from the properties file.
        return EnvConstants.IS_DEBUG;
    }

    public boolean isCustomPrivacyPolicyAccepted() {
        return customPrivacyPolicyAccepted;
    }

    public UToken getUToken() {
        return uToken;
    }

    /**
     * 渠道帐号的用户id；未登录或游客登录时为null
     */
    public String getSDKUserID() {
        return uToken == null ? null : uToken.getSdkUserID();
    }

    public TouristType getTouristType() {
        return touristType;
    }

    public void setTouristType(TouristType touristType) {
        this.touristType = touristType;
    }
}
