/*
 * Decides whether an in-game purchase may go ahead and, if so, hands the order to PayProxy.
 * onPurchasePreparing first checks privacy acceptance, the stored login flag and that the stored
 * channel is not a visitor channel. It then asks RealnameProxy to verify the user and, only on
 * success, calls checkPurchaseLimits, which posts the order and stored credentials to the
 * purchase-limits endpoint. The server's answer either starts payment or shows a protection alarm.
 * Each rejection path without an alarm reports MiGameSdk.onPayCompleted with 52002 and channel -1.
 * Account data comes from SharedPreferencesUtil keys (isLogin, channelId, userId, token) and the
 * SDK configuration's appid, not from fields of this object.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.model.PurchaseLimitsModel;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CnPurchaseRouter implements IPurchaseListener {
    /**
     * Single shared instance created lazily by getInstance.
     */
    private static CnPurchaseRouter mInstance;
    private int mPayChannelId;
    private MiGameOrder mOrder;
    private Activity mContext;
    /**
     * Channel ids recorded by setupRouter; duplicates are never added.
     */
    private List<Integer> supportChannels = new CopyOnWriteArrayList<>();

    /**
     * Asks the server whether the stored account may pay for this order. The caller's
     * payChannelId decides how an allowed order is paid.
     */
    private void checkPurchaseLimits(final Activity ctx, int payChannelId, final MiGameOrder order) {
        JSONObject params = new JSONObject();
        int appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        // Integer.parseInt throws NumberFormatException for a money string that is not a whole
        // number, such as "6.00", before any request or tracking happens.
        int amount = Integer.parseInt(order.getMoney());
        String productId = order.getProductId();
        String productName = order.getProductName();
        String productDesc = order.getProductDesc();
        String currencyType = order.getCurrencyType();
        order.getChannelId();
        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were added before it.
        try {
            params.put("appid", appId);
            params.put("userId", userId);
            params.put("token", token);
            params.put("productId", productId);
            params.put("productName", productName);
            params.put("productDesc", productDesc);
            params.put("money", amount);
            params.put("currencyType", currencyType);
            params.put("platform", "android");
            params.put("ywExtension", "json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(params);
        HttpSender.sendSynPost(UrlPath.getInstance().queryPurchaseLimitsUrl(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject object, String message) {
                Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 0, 1, ""));
                // optBoolean yields false when allowPay is missing, so a response without the
                // field is treated as a refusal and goes through the limit checks below.
                boolean allowedPurchase = object.optBoolean("allowPay");
                if (allowedPurchase) {
                    // -1 means the caller chose no channel, so the generic pay gets the activity;
                    // any other id goes to payChannel with the SDK context instead.
                    if(payChannelId == -1) {
                        PayProxy.getInstance().pay(ctx, order);
                    } else {
                        PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), payChannelId, order);
                    }
                } else {
                    // Refusal reasons are tried in a fixed order: age below 8, then the monthly
                    // total, then the single-order amount, and the first match shows its alarm.
                    // For example, age 12 with the monthly flag set shows the monthly alarm with
                    // the accumulated and limit values and never checks the single-order flag.
                    PurchaseLimitsModel model = new PurchaseLimitsModel(object);
                    int age = model.getAge();
                    if (age < 8) {
                        ProtectionManager.getInstance().startMinorPayAlarm(ctx);
                    } else {
                        boolean isOverstopByMonth = model.isMonthRechargeOverstop();
                        if (isOverstopByMonth) {
                            ProtectionManager.getInstance().startMinorPayLimitAlarm(ctx, model.getMonthRechargeAccumulative(), model.getMonthRechargeLimit(), age);
                        } else {
                            boolean isOverstopByOrder = model.isSingleRechargeOverstop();
                            if (isOverstopByOrder) {
                                ProtectionManager.getInstance().startMinorOrderAmountAlarm(ctx, model.getSingleRechargeLimit(), age);
                            } else {
                                // No known limit matched the response, so the purchase is reported
                                // as failed instead of showing an alarm.
                                Log.e("MiGameSDK", "支付限制数据未能匹配");
                                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e("MiGameSDK", "支付限制数据获取失败,默认无法支付");
                Context context = MiGameSdk.getInstance().getContext();
                int errorCode = -1;
                // Codes 2008, 2009 and 2010 additionally show the refresh-token-expired toast and
                // record 510059 in analytics; any other code records -1. Either way, the game
                // receives the same 52002 result.
                if (code == 2009 || code == 2008 || code == 2010) {
                    errorCode = 510059;
                    String msg = ResourceHelper.getString(context, "migame_refreshtoken_expire");
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 1, errorCode, ""));
            }
        });
        Analytics.track(BeanFactory.createOrder("165.64.3.1.7430"));
    }

    /**
     * Creates the instance on the first call and returns it from then on.
     */
    public static CnPurchaseRouter getInstance() {
        if (mInstance == null) {
            synchronized (CnPurchaseRouter.class) {
                mInstance = new CnPurchaseRouter();
            }
        }
        return mInstance;
    }

    /**
     * Passes the result on as (code, channelId, message); platform is not forwarded.
     */
    @Override // com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener
    public void onPurchaseCompleted(int channelId, int code, int platform, String message) {
        MiGameSdk.getInstance().onPayCompleted(code, channelId, message);
    }

    @Override // com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener
    public void onPurchasePreparing(final Activity ctx, final int payChannelId, final MiGameOrder order) {
        // Privacy is checked before login state, so a user who has not accepted it is refused
        // without reading any stored account data.
        boolean isPrivacyAccept = CnConfigsManager.getInstance().isPrivacyAccepted();
        if (!isPrivacyAccept) {
            Log.e("MiGameSDK", "不同意隐私的情况下,无法支付哦");
            MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
        } else {
            boolean actived = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
            int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
            // Not logged in, or logged in on a visitor channel: the purchase is refused with no
            // prompt or verification.
            if (!actived || Constants.isVisitor(channelId)) {
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            } else {
                int appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
                long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
                String token = SharedPreferencesUtil.getInstance().getString("token");
                // The user is rebuilt from stored values, with the two remaining string arguments
                // left empty.
                MiGameUser user = new MiGameUser(appId, channelId, userId, "", token, "");
                // The limit check and payment run only from the success callback, so a failed
                // verification never reaches the server limit query.
                RealnameProxy.getInstance().verifyUserRealname(ctx, 2, user, new OnRealnameCallback() {
                    @Override // com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback
                    public void onRealnameSuccess() {
                        CnPurchaseRouter.this.checkPurchaseLimits(ctx, payChannelId, order);
                    }

                    @Override // com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback
                    public void onRealnameFailed(boolean exiting) {
                        MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                    }
                });
            }
        }
    }

    /**
     * Records a channel id once; repeated calls with the same id leave the list unchanged.
     */
    public void setupRouter(int channelId) {
        if(! supportChannels.contains(channelId)){
            supportChannels.add(channelId);
        }

    }
}
