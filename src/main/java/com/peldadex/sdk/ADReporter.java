/*
 * Forwards game events to the ByteDance AppLog analytics library as one IPoint plugin. The
 * constructor, reached only through Builder.create, initialises AppLog with the given app ID and
 * key and relies on PeldaDexSDK already holding the application. Login, register and purchase
 * callbacks are passed to GameReportHelper only when they succeed. Custom events go to
 * AppLog.onEventV3, resume and pause are passed on with the application, and logout clears the
 * stored user ID.
 */
package com.peldadex.sdk;

import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.protocol.IPoint;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ADReporter implements IPoint {
    /**
     * Copied from the builder; it stays 0 when setAdChannelId was never called.
     */
    private int adChannelId;
    public final static String TAG = ADReporter.class.getSimpleName();

    private ADReporter(Builder build) {
        adChannelId = build.adChannelId;
        Log.e("PeldaDexSDK", TAG + " create " + build.adAppId);
        Log.e("PeldaDexSDK", TAG + " create " + build.adAppKey);
        // AppLog is started here, so each construction of a reporter calls AppLog.init with that
        // builder's ID and key.
        InitConfig config = new InitConfig(build.adAppId, build.adAppKey);
        config.setUriConfig(0);//设置数据上报域名配置
        config.setEnablePlay(true);//设置是否开启小游戏
        config.setAbEnable(true);//设置是否开启 A/B Testing
        config.setAutoStart(true);//设置是否自动开启事件上报
        AppLog.init(PeldaDexSDK.getInstance().getApplication(), config);
        Log.d("PeldaDexSDK", TAG + " getSsid " + AppLog.getSsid());
        Log.d("PeldaDexSDK", TAG + " getDid " + AppLog.getDid());//获取设备id
        Log.d("PeldaDexSDK", TAG + " getIid " + AppLog.getIid());
    }

    public int getAdChannelId() {
        return adChannelId;
    }

    @Override
    public void onInit() {
        Log.e("PeldaDexSDK", TAG + " onInit");
    }

    @Override
    public void onLoginStart() {
        Log.e("PeldaDexSDK", TAG + " onLoginStart");
    }

    @Override
    public void onLoginFinished(UToken uToken, boolean isSuccess) {
        // Failed logins are ignored. On success the user ID is set on AppLog before the login
        // event is sent.
        if (isSuccess) {
            Log.e("PeldaDexSDK", TAG + " onLoginFinished:" + uToken.getUserID());
            AppLog.setUserUniqueID(uToken.getUserID()); //设置用户id
            GameReportHelper.onEventLogin(uToken.getUserID(), true);
        }
    }

    @Override
    public void onRegister(UToken uToken, boolean isSuccess) {
        if (isSuccess) {
            Log.e("PeldaDexSDK", TAG + " onRegister:" + uToken.getUserID());
            GameReportHelper.onEventRegister(uToken.getUserID(), true);
        }
    }

    @Override
    public void onLinkUser(String s) {
        Log.e("PeldaDexSDK", TAG + " onLinkUser:" + s);
    }

    @Override
    public void onLinkUserFinished(UToken uToken, boolean isSuccess) {
        // Only logs, whatever the value of isSuccess.
        Log.e("PeldaDexSDK", TAG + " onLinkUserFinished:" + uToken.getUserID());
    }

    @Override
    public void onPurchaseStart() {
        Log.e("PeldaDexSDK", TAG + " onPurchaseStart");
    }

    @Override
    public void onPurchaseFinished(PayParams payParams, boolean isSuccess) {
        if (isSuccess && payParams != null) {
            Log.e("PeldaDexSDK", TAG + " onPurchaseFinished-->" + payParams.getOrderID());
            Log.e("PeldaDexSDK", TAG + " onPurchaseFinished-->" + payParams.getProductName());
            Log.e("PeldaDexSDK", TAG + " onPurchaseFinished-->" + payParams.getPrice());
            // The price goes through its decimal string so it scales exactly. Example: 6.0 becomes
            // "6.0" times 100, which is 600.0 cents, and 0.1 gives exactly 10.
            BigDecimal currNum = new BigDecimal(Double.toString(payParams.getPrice())).multiply(new BigDecimal(Integer.toString(100)));//以分为单位的金额
            // intValue drops any fraction of a cent. Example: 0.125 gives 12.500, which becomes
            // 12.
            int currPrice = currNum.intValue();
            // 游戏上报充值事件
            GameReportHelper.onEventPurchase(payParams.getProductName(), payParams.getProductDesc(), payParams.getProductId(), payParams.getBuyNum(), PeldaDexSDK.getInstance().getChannelName(), payParams.getCurrencyType(), true, currPrice);
        }
    }

    @Override
    public void onLogout() {
        Log.e("PeldaDexSDK", TAG + " onLogout");
        // Passing null undoes the user ID that was set on a successful login.
        AppLog.setUserUniqueID(null);
    }

    @Override
    public boolean isSupportMethod(String funcName) {
        // Returns false for every name, so this plugin declares no extra methods.
        return false;
    }

    @Override
    public void reportCustom(String evtid, JSONObject params) {
        // A null params drops the event entirely instead of sending it without properties.
        if (params != null) {
            Log.e("PeldaDexSDK", TAG + " reportCustom" + params.toString());
            AppLog.onEventV3(evtid, params);
        }
    }

    @Override
    public void onResume() {
        Log.e("PeldaDexSDK", TAG + " onResume");
        AppLog.onResume(PeldaDexSDK.getInstance().getApplication());
    }

    @Override
    public void onPause() {
        Log.e("PeldaDexSDK", TAG + " onPause");
        AppLog.onPause(PeldaDexSDK.getInstance().getApplication());
    }

    @Override
    public void onDestory() {
        Log.e("PeldaDexSDK", TAG + " onDestory");
    }

    /**
     * Holds the AppLog app ID and key, both fixed when it is constructed, and an optional channel
     * id. create passes the builder to the private ADReporter constructor.
     */
    static class Builder {
        private final String adAppId;
        private final String adAppKey;
        private int adChannelId;

        public String getAdAppId() {
            return adAppId;
        }

        public String getAdAppKey() {
            return adAppKey;
        }

        public int getAdChannelId() {
            return adChannelId;
        }

        public Builder setAdChannelId(int channelId) {
            this.adChannelId = channelId;
            return this;
        }

        Builder(String adAppId, String adAppKey) {
            this.adAppId = adAppId;
            this.adAppKey = adAppKey;
        }

        ADReporter create() {
            return new ADReporter(this);
        }
    }
}
