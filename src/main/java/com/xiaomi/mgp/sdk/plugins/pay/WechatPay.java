/*
 * Starts a WeChat payment for a game order and relays the asynchronous result to
 * OnPurchasePayCallback. init registers this object as the pay listener on the shared WXHelperUtil
 * and registers the code 4 with CnPurchaseRouter. pay then builds a PayReq from the order's
 * extension JSON and sends it. The result comes back later through onWXPayCompleted, which reports
 * to the callback that pay stored. The remaining lifecycle methods only log.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.helper.CnPurchaseRouter;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperPayListener;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

import org.json.JSONObject;

/**
 * plugin for wechat pay
 */
public class WechatPay implements IPay, WXHelperPayListener {

    /**
     * Stored by pay and used by onWXPayCompleted; each later pay call replaces it.
     */
    private OnPurchasePayCallback onPurchasePayCallback;

    private Activity context;

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
        Log.d("MiGameSDK", "wechatpay call init success");
        // The installed check here only selects the log message, and pay repeats the check before
        // each payment.
        IWXAPI iwxapi = WXHelperUtil.getInstance().getIwxapi();
        boolean result = iwxapi.isWXAppInstalled();
        Log.e("MiGameSDK", "\u5fae\u4fe1\u5b89\u88c5\u68c0\u6d4b\u7ed3\u679c-->" + (result ? "\u5df2\u5b89\u88c5" : "\u672a\u5b89\u88c5"));
        CnPurchaseRouter.getInstance().setupRouter(4);
        // Registers this object with WXHelperUtil as the listener whose onWXPayCompleted receives
        // pay results.
        WXHelperUtil.getInstance().setmWxHelperPayListener(this);
    }

    @Override
    public void queryProducts(Activity activity, List<String> productIds, PayProxy.OnQueryProductsListener onQueryProductsListener) {
        Log.d("MiGameSDK", "wechatpay call queryProducts success");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "wechatpay call onActivityResult success");
    }

    @Override
    public void onDestroy() {
        Log.d("MiGameSDK", "wechatpay call onDestroy success");
    }

    @Override
    public void pay(Activity activity, MiGameOrder order, OnPurchasePayCallback onPayCallback) {
        // A null callback is rejected here because the later result paths call it without checking
        // for null.
        if (onPayCallback == null) {
            Log.e("MiGameSDK", "make sure OnPurchasePayCallback not be null before call pay");
            return;
        }

        this.onPurchasePayCallback = onPayCallback;

        IWXAPI IWXAPI = WXHelperUtil.getInstance().getIwxapi();
        // If WeChat is not installed, no request is built and failure 510050 is reported at once.
        if (!IWXAPI.isWXAppInstalled()) {
            this.onPurchasePayCallback.onPaymentFailed(4, 510050, "wechat pay unsupport");
            return;
        }


        PayReq req = new PayReq();
        try {
            // All seven keys must be present in the extension JSON. getString throws on any
            // missing key, so a malformed or partial extension reports 510050 and nothing is sent.
            JSONObject object = new JSONObject(order.getExtension());
            req.appId 			= object.getString("appid");
            req.prepayId 		= object.getString("prepayid");
            req.nonceStr 		= object.getString("noncestr");
            req.partnerId 		= object.getString("partnerid");
            req.sign 			= object.getString("sign");
            req.timeStamp 		= object.getString("timestamp");
            req.packageValue 	= object.getString("package");
            // sendReq returns before the payment finishes, and the outcome arrives separately in
            // onWXPayCompleted.
            IWXAPI.sendReq(req);
        } catch (Exception e) {
            if (this.onPurchasePayCallback != null)
                this.onPurchasePayCallback.onPaymentFailed(4, 510050, "wechat pay unsupport");
            e.printStackTrace();
        }

    }

    @Override
    public void onWXPayCompleted(PayResp payResp) {
        // errCode 0 means success, -2 means cancel, and -1 means failure, with WeChat's errStr as
        // the message. Any other code is ignored, and the callback never hears about that payment.
        // This method expects pay to have stored the callback first.
        switch (payResp.errCode) {
            case 0:
            	onPurchasePayCallback.onPaymentSuccess(4, new JSONObject(), "wechat pay success");
                break;
            case -2:
            	onPurchasePayCallback.onPaymentCancel(4, 510053, "wechat pay cancel");
                break;
            case -1:
            	onPurchasePayCallback.onPaymentFailed(4, 510052, payResp.errStr);
                break;
            default:
                break;
        }
    }
}
