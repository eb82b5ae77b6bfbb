/*
 * Runs an Alipay payment for a game order and reports the outcome through OnPurchasePayCallback.
 * pay stores the activity and callback, then starts a new thread that reads the payment string
 * from the order's extension JSON and calls PayTask.payV2, which blocks that thread until the
 * Alipay flow ends. The result map goes back through payHandle, which runs on the thread that
 * created this object, parses it with AliResult and maps its status to success, cancel or failure.
 * init only registers the code 11 with CnPurchaseRouter, and the other lifecycle methods just log.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.helper.CnPurchaseRouter;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * plugin for alipay
 *
 */
public class AliPay implements IPay {

    /**
     * Set by pay and read on the worker thread to construct the PayTask.
     */
    private Activity mActivity;

    /**
     * Replaced on every pay call. payHandle reports to whichever callback is stored when a message
     * arrives, so overlapping payments all report to the latest one.
     */
    private OnPurchasePayCallback onPurchasePayCallback;

    @SuppressLint("HandlerLeak")
    private Handler payHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // UNEXPECTED_ERROR is sent when the order carries no usable body, before Alipay is
            // ever called.
            if (msg.what == UNEXPECTED_ERROR) {
                if (onPurchasePayCallback != null)
                    onPurchasePayCallback.onPaymentFailed(11, 510052,
                            "alipay failed");
            } else {
                // Any other what value is taken as a payV2 result map. A null map leaves every
                // AliResult field null, and because TextUtils.equals(null, "") is false, that case
                // ends in the failure branch.
                Map<String, String> result = (Map<String, String>) msg.obj;
                AliResult aliResult = new AliResult(result);
                aliResult.getResult();

                String resultStatus = aliResult.getResultStatus();

                // Only the exact status "9000" counts as success, and the success payload is
                // always an empty JSONObject.
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (onPurchasePayCallback != null)
                        onPurchasePayCallback.onPaymentSuccess(11, new JSONObject(), "");

                } else {
                    // an empty status is treated as a cancellation, anything else as a failure
                    if (TextUtils.equals(resultStatus, "")) {
                        if (onPurchasePayCallback != null)
                            onPurchasePayCallback.onPaymentCancel(11, 510053,
                                    "alipay cancel");
                    } else {
                        if (onPurchasePayCallback != null)
                            onPurchasePayCallback.onPaymentFailed(11, 510052,
                                    "alipay failed");
                    }
                }

            }
        }
    };

    /**
     * Tag for messages that carry a payV2 result; handleMessage never tests it and treats any
     * message other than UNEXPECTED_ERROR as a result.
     */
    private static final int SDK_PAY_FLAG = 1810;

    private static final int UNEXPECTED_ERROR = 1404;

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
        Log.d("MiGameSDK", "alipay call init success");
        // Registers the code 11 with the router, the same code this class passes to every
        // callback.
        CnPurchaseRouter.getInstance().setupRouter(11);
    }

    @Override
    public void queryProducts(Activity activity, List<String> productIds, PayProxy.OnQueryProductsListener onQueryProductsListener) {
        Log.d("MiGameSDK", "alipay call queryProducts success");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "alipay call onActivityResult success");
    }

    @Override
    public void onDestroy() {
        Log.d("MiGameSDK", "alipay call onDestroy success");
    }


    /**
     * Copies the three known keys out of the Alipay result map. Other keys are ignored, and a key
     * that is absent leaves its field null.
     */
    private static class AliResult {
        private String resultStatus;
        private String result;
        private String memo;

        public AliResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

	/**
	 * Returns at once, and the outcome arrives later through payHandle. onPayCallback is not
	 * checked here, so a null callback only means handleMessage's null checks drop the result.
	 */
	@Override
	public void pay(final Activity activity, final MiGameOrder order, OnPurchasePayCallback onPayCallback) {
		mActivity = activity;
        this.onPurchasePayCallback = onPayCallback;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
            	String extension = null;
            	try {
            		// The extension must be a JSON object with a "body" entry. A parse error or a
            		// missing key is printed and leaves extension null.
            		JSONObject object = new JSONObject(order.getExtension());
            		extension = object.getString("body");
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	
            	// org.json's getString turns a JSON null into the text "null", so that case is
            	// rejected together with empty or missing values.
            	if(TextUtils.isEmpty(extension) || TextUtils.equals("null", extension)) {
            		Message msg = Message.obtain();
                    msg.what = UNEXPECTED_ERROR;
                    payHandle.sendMessage(msg);
            		return;
            	}
            	
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(extension, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandle.sendMessage(msg);
            }
        };

        // A new thread is started for each payment, and nothing joins or cancels it.
        Thread payThread = new Thread(payRunnable);
        payThread.start();

	}
}
