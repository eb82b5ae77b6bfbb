/*
 * Singleton that routes payments to the pay plugins configured for the SDK, keyed by channel id.
 * init fills the plugin map, and until it runs the map is empty, so pay and payChannel only log. A
 * payment flows from pay to payChannel, which shows the loading dialog and creates a server order.
 * It then goes to startPayment, which queues the order and calls the plugin. After that it goes
 * either to receipt validation for channel 1 or to an order query for other channels. Each outcome
 * returns through OnPurchaseListener and ends in deliverPurchaseResult, a toast and an analytics
 * event. orderQueue holds the order that is in flight so queryOrder can check it again, and any
 * finishing step clears the whole queue.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.plugins.pay.OnPurchasePayCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProxy {
    private static PayProxy mInstance;
    /**
     * Starts empty and is replaced wholesale by init with the configured plugin map.
     */
    private Map<Integer, IPay> payMap = new HashMap<>();
    /**
     * Holds at most one order per channel because it is keyed by channel id; every clear() empties
     * all channels at once.
     */
    private HashMap<Integer, MiGameOrder> orderQueue = new HashMap<>();

    /**
     * A single dialog instance, created lazily and reused across payments.
     */
    private WaitingFragment waitingFragment;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static PayProxy getInstance() {
        if (mInstance == null) {
            synchronized (PayProxy.class) {
                if (mInstance == null) {
                    mInstance = new PayProxy();
                }
            }
        }
        return mInstance;
    }

    public void init() {
        // Calling init again replaces the map and runs every plugin's init once more, each time
        // with the SDK context and configurations.
        payMap = MiGameSdk.getInstance().getPluginParams().getPayPlugins();
        SDKConfigurations sdkConfigurations = MiGameSdk.getInstance().getSdkConfigurations();

        for (Map.Entry<Integer, IPay> iPayEntry : payMap.entrySet()) {
            iPayEntry.getValue().init(MiGameSdk.getInstance().getContext(), sdkConfigurations);
            Log.d("MiGameSDK", "PayProxy call init --->" + iPayEntry.getValue());
        }
    }

    /**
     * 将onActivityResult分发给各支付插件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "PayProxy onActivityResult -->" + requestCode);
        // Every result goes to every plugin; no filtering by requestCode happens here.
        for (Map.Entry<Integer, IPay> iPayEntry : payMap.entrySet()) {
            iPayEntry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 发起支付，只有一种支付方式时直接支付，否则打开支付方式选择页面
     */
    public void pay(Activity activity, MiGameOrder order) {
        // An empty map and a null order only log, and the game receives no purchase result in
        // either case.
        if (payMap.isEmpty()) {
            Log.e("MiGameSDK", "there is no payment,please check your properties");
        } else if (order == null) {
            Log.e("MiGameSDK", "order can not be null,please check");
        } else {
            // With exactly one plugin, the loop runs once and pays through it directly. With
            // several, PurchaseActivity is started, carrying the order in EXTRA_ORDER_DATA and the
            // purchase-pay view key.
            if (payMap.size() == 1) {
                for (Integer k : payMap.keySet()) {
                    payChannel(activity, k, order);
                }
            } else {
                Intent intent = new Intent(activity, PurchaseActivity.class);
                intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_PURCHASE_PAY_VIEW);
                intent.putExtra("EXTRA_ORDER_DATA", order);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 使用指定渠道创建订单并支付
     *
     * @param channelId 渠道号
     * @param order     订单
     */
    public void payChannel(final Activity activity, final int channelId, final MiGameOrder order) {
        if (payMap.isEmpty()) {
            Log.d("MiGameSDK", "there is no payment,please check your properties");
        } else if (payMap.containsKey(channelId) && order != null) {
            // Loading is shown before the create request, so it covers order creation and payment.
            // It is dismissed in the failure callback here, or at whichever step ends the
            // startPayment flow.
            showLoading(activity, channelId);
            PayDataManager.getInstance().createOrder(channelId, order, new PayDataManager.OnCreateOrderListener() {
                @Override
                public void onCreateOrderFailed(int code, int channel, String extension) {
                    dismissLoading();
                    //网络请求失败，支付失败
                    String message = ResourceHelper.getString(MiGameSdk.getInstance().getContext(),
                            "migame_pay_failed");
                    // The default sub-code is 510048. Server codes 2008, 2009 and 2010 switch it
                    // to 510059 and use the token-expired text, the same group that
                    // CenterPresenter.queryErrorTipText maps.
                    int errorCode = 510048;
                    if (code == 2009
                            || code == 2008
                            || code == 2010) {
                        errorCode = 510059;
                        message = ResourceHelper.getString(MiGameSdk.getInstance().getContext(),
                                "migame_refreshtoken_expire");
                    }
                    // Reported with state 52002 and a null orderId, since no order was created.
                    deliverPurchaseResult(channel, 52002, errorCode, null);
                    Toast.makeText(MiGameSdk.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
                    Analytics.track(BeanFactory.createOrder("165.64.3.1.2501", 1, errorCode, "", channel));
                }

                @Override
                public void onCreateOrderSuccess(int channel, JSONObject orderResult, String extension) {
                    // The server fields are copied onto the order before it reaches the plugin; a
                    // missing key gives an empty string, or 0 for createtime.
                    String orderId = orderResult.optString("orderId");
                    order.setOrderId(orderId);
                    Analytics.track(BeanFactory.createOrder("165.64.3.1.2501", 0,
                            510049, orderId, channel));
                    order.setOrderId(orderId);
                    order.setCreatetime(orderResult.optLong("createtime"));
                    order.setExtension(orderResult.optString("extension"));
                    order.setChannelId(channel);

                    // This listener turns each outcome into a delivered result with the order's
                    // id, a toast and an analytics event. Sub-code 510050 on failure gets its own
                    // toast text.
                    startPayment(channel, order, new OnPurchaseListener() {
                        @Override
                        public void onPurchaseFailed(int channelId, int errorCode, int subErrorCode) {
                            deliverPurchaseResult(channelId, errorCode, subErrorCode, order.getOrderId());
                            if (subErrorCode == 510050) {
                                Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString
                                        (MiGameSdk.getInstance().getContext(), "migame_login_unsupport_channel"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString
                                                (MiGameSdk.getInstance().getContext(), "migame_pay_failed"),
                                        Toast.LENGTH_SHORT).show();
                            }
                            Analytics.track(BeanFactory.createOrder("165.64.3.1.2506", 1, subErrorCode,
                                    order.getOrderId(), channelId));
                        }

                        @Override
                        public void onPurchaseCancel(int channelId, int errorCode, int subErrorCode) {
                            deliverPurchaseResult(channelId, errorCode, subErrorCode, order.getOrderId());
                            Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString
                                            (MiGameSdk.getInstance().getContext(), "migame_pay_cancel"),
                                    Toast.LENGTH_SHORT).show();
                            Analytics.track(BeanFactory.createOrder("165.64.3.1.2506", 2, subErrorCode,
                                    order.getOrderId(), channelId));
                        }

                        @Override
                        public void onPurchaseSuccess(int channelId, int errorCode, int subErrorCode, MiGamePurchase purchase) {
                            deliverPurchaseResult(channelId, errorCode, subErrorCode, order.getOrderId());
                            Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString
                                            (MiGameSdk.getInstance().getContext(), "migame_pay_success"),
                                    Toast.LENGTH_SHORT).show();
                            Analytics.track(BeanFactory.createOrder("165.64.3.1.2506", 0, subErrorCode,
                                    order.getOrderId(), channelId));
                        }
                    });

                    // Tracked as soon as startPayment returns, not when the payment finishes.
                    Analytics.track(BeanFactory.createOrder("165.64.3.1.2502", channel));
                }
            });

            // Tracked after createOrder is called, whatever its outcome.
            Analytics.track(BeanFactory.createOrder("165.64.3.1.2500", channelId));

        } else {
            Log.d("MiGameSDK", "params error,please check your channelId or order");
        }
    }

    /**
     * 查询队列中第一个订单的状态
     */
    public void queryOrder() {
        if (orderQueue.isEmpty()) {
            Log.e("MiGameSDK", "the current orderQueue is empty");
            return;
        }
        //取到第一个order
        int channelId = orderQueue.keySet().iterator().next();
        MiGameOrder order = orderQueue.get(channelId);

        PayDataManager.getInstance().queryOrder(channelId, order.getOrderId(), new PayDataManager.OnQueryOrderListener() {
            @Override
            public void onQueryOrderFinished(int channelId, int code, String orderId, String extension) {
                //清空队列
                orderQueue.clear();
                // Code 510054 is the only one reported as state 52001; any other code is reported
                // as 52002, with the code passed on.
                if (code != 510054) {
                    deliverPurchaseResult(channelId, 52002, code, orderId);
                } else {
                    deliverPurchaseResult(channelId, 52001, code, orderId);
                }
            }
        });
    }

    /**
     * 查询商品列表
     */
    public void queryProducts(List<String> productIds) {
        // Always queries through the channel-1 plugin. MiGameSdk receives 520012 on failure or
        // 52011 with the product map on success, and the plugin's own error code is not forwarded.
        payMap.get(1).queryProducts(MiGameSdk.getInstance().getContext(), productIds, new OnQueryProductsListener() {
            @Override
            public void onQueryProductsFailed(int errorCode, String msg) {
                MiGameSdk.getInstance().onQueryProductsCompleted(520012, null);
            }

            @Override
            public void onQueryProductsSuccess(int errorCode, Map<String, MiGameProduct> miGameProductList) {
                MiGameSdk.getInstance().onQueryProductsCompleted(52011, miGameProductList);
            }
        });
    }

    /**
     * The results of payChannel and queryOrder all end here and are forwarded to MiGameSdk
     * unchanged.
     */
    public void deliverPurchaseResult(int channelId, int state, int code, String orderId) {
        MiGameSdk.getInstance().onEnterPurchaseCompleted(channelId, state, code, orderId);
    }

    private void validatePaymentReceipt(final int channelId, final MiGameOrder order, JSONObject receipt,
                                        final OnPurchaseListener listener) {
        PayDataManager.getInstance().validateReceipt(channelId, receipt, new PayDataManager.OnValidateReceiptListener() {
            @Override
            public void onValidateReceiptFinished(int channelId, int code, String msg) {
                dismissLoading();
                orderQueue.clear();
                // 510057 is the only success code. Success is passed on with state 52001 and a
                // null purchase, and anything else becomes a failure with state 52002.
                if (code == 510057) {
                    //验单成功
                    listener.onPurchaseSuccess(channelId, 52001, code, null);
                } else {
                    //验单失败
                    listener.onPurchaseFailed(channelId, 52002, code);
                }
            }
        });
    }

    /***
     * 已调用orderCreate接口，开始调用支付接口
     * @param order
     */
    public void startPayment(final int channelId, final MiGameOrder order, final OnPurchaseListener listener) {
        // Returns without calling the listener or dismissing the loading dialog when no plugins
        // are loaded.
        if (payMap.isEmpty()) {
            return;
        }
        // The order is queued before the plugin is called, so queryOrder can find it while payment
        // is in progress; a second order on the same channel replaces the first.
        orderQueue.put(channelId, order);
        // The plugin pays with the SDK context, not with the Activity that started the flow.
        payMap.get(channelId).pay(MiGameSdk.getInstance().getContext(), order, new OnPurchasePayCallback() {
            @Override
            public void onPaymentFailed(int channelId, int errorCode, String msg) {
                dismissLoading();
                orderQueue.clear();
                // Failure is passed on as state 52002 and cancel below as 52003, each with the
                // plugin's code as the sub-code.
                listener.onPurchaseFailed(channelId, 52002, errorCode);
                Analytics.track(BeanFactory.createOrder("165.64.4.1.2503", 1,
                        errorCode, order.getOrderId(), channelId));
            }

            @Override
            public void onPaymentCancel(int channelId, int errorCode, String msg) {
                dismissLoading();
                orderQueue.clear();
                listener.onPurchaseCancel(channelId, 52003, errorCode);
                Analytics.track(BeanFactory.createOrder("165.64.4.1.2503", 2,
                        errorCode, order.getOrderId(), channelId));
            }

            @Override
            public void onPaymentSuccess(int channelId, JSONObject receipt, String errorMsg) {
                Analytics.track(BeanFactory.createOrder("165.64.4.1.2503", 0,
                        510051, order.getOrderId(), channelId));
                // Channel 1 is confirmed by validating its receipt; every other channel is
                // confirmed by a server order query.
                if (channelId == 1) {
                    try {
                        // If the receipt has no orderId, the local success record is skipped, but
                        // the receipt still goes to validation.
                        String orderId = receipt.getString("orderId");
                        //首先记录本地的支付成功状态，然后发起验单操作
                        PayDataManager.getInstance().recordPaySuccess(orderId, channelId, receipt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    validatePaymentReceipt(channelId, order, receipt, listener);
                } else {
                    //其他渠道直接查询订单更新订单状态
                    queryOrderState(channelId, order, listener);
                }

            }
        });

    }

    /***
     * 查询订单状态
     * @param order
     * @param listener
     */
    public void queryOrderState(final int channelId, final MiGameOrder order, final OnPurchaseListener listener) {
        // Uses the same 510054 rule as queryOrder, but reports through the listener and dismisses
        // the loading dialog as well.
        PayDataManager.getInstance().queryOrder(channelId, order.getOrderId(), new PayDataManager.OnQueryOrderListener() {
            @Override
            public void onQueryOrderFinished(int channelId, int code, String orderId, String extension) {
                dismissLoading();
                //清空队列
                orderQueue.clear();
                if (code != 510054) {
                    //验单失败
                    listener.onPurchaseFailed(channelId, 52002, code);
                } else {
                    //验单成功
                    listener.onPurchaseSuccess(channelId, 52001, code, null);
                }
            }
        });
    }

    private void showLoading(Activity activity, int channelId) {
        Bundle data = new Bundle();
        data.putInt("channelId", channelId);
        data.putString("desc", ResourceHelper.getString(activity, "migame_pay_paying"));
        if (waitingFragment == null) {
            waitingFragment = new WaitingFragment();
            waitingFragment.setCancelable(false);
        }
        // Arguments are set only when the dialog is not already added, so a second call while it
        // shows keeps the first channelId and text. commitAllowingStateLoss lets the commit go
        // through even after the activity has saved its state.
        if (!waitingFragment.isAdded()) {
            waitingFragment.setArguments(data);
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.add(waitingFragment, "waiting");
            transaction.commitAllowingStateLoss();
        }
    }

    private void dismissLoading() {
        // Does nothing until showLoading has created the dialog.
        if (waitingFragment != null) {
            waitingFragment.dismissAllowingStateLoss();
        }

    }


    /**
     * As this class calls it, errorCode carries the state (52001 success, 52002 failure, 52003
     * cancel) and subErrorCode carries the plugin or server code.
     */
    public interface OnPurchaseListener {
        /**
         * 购买失败
         *
         * @param channelid 渠道号
         * @param errorCode 错误码
         */
        void onPurchaseFailed(int channelid, int errorCode, int subErrorCode);

        /**
         * 购买取消
         *
         * @param channelid 渠道号
         * @param errorCode 错误码
         */
        void onPurchaseCancel(int channelid, int errorCode, int subErrorCode);

        /**
         * 购买成功
         *
         * @param channelid 渠道号
         * @param errorCode 错误码
         * @param purchase  购买订单
         */
        void onPurchaseSuccess(int channelid, int errorCode, int subErrorCode, MiGamePurchase purchase);

    }

    /**
     * Implemented inline by queryProducts, which forwards only the product map and its own fixed
     * completion codes.
     */
    public interface OnQueryProductsListener {
        /**
         * 获取商品列表失败
         *
         * @param msg
         */
        void onQueryProductsFailed(int errorCode, String msg);

        /**
         * 获取商品列表成功
         *
         * @param miGameProductList 商品列表
         */
        void onQueryProductsSuccess(int errorCode, Map<String, MiGameProduct> miGameProductList);
    }
}
