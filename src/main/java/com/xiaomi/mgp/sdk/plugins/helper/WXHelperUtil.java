/*
 * Bridges WeChat Open SDK responses to login and payment listeners inside the game SDK. A lazily
 * created singleton builds an IWXAPI from the configured WeChat app id and registers itself with
 * MiGameSdk as an external-activity listener. When an external activity is created or gets a new
 * intent, that intent goes to IWXAPI. The activity is passed as the event handler when it
 * implements one. Responses forwarded through onExternalCallback are routed by type: pay responses
 * go to the pay listener once per prepay id, and every other type goes to the login listener. The
 * activity is then finished.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mgp.sdk.IExternalsListener;
import com.xiaomi.mgp.sdk.MiGameSdk;

import java.util.HashMap;
import java.util.Map;

public class WXHelperUtil implements IExternalsListener {
    private static WXHelperUtil mInstance;

    private WXHelperLoginListener mWxHelperLoginListener;
    private WXHelperPayListener mWxHelperPayListener;
    private IWXAPI iwxapi;
    /**
     * Prepay ids already delivered to the pay listener; only the keys matter, and the value is
     * always 0. Entries are never removed here, so a repeated response for the same order stays
     * suppressed for the life of the instance.
     */
    private Map<String, Integer> mHasCallbackPayOrder = new HashMap<>();
    /**
     * Extras of the last activity intent seen by onResp; overwritten on every response.
     */
    private Bundle bundle;

    public WXHelperUtil() {
        // The same weixin_appId value is used both to create the API and to register the app.
        iwxapi = WXAPIFactory.createWXAPI(MiGameSdk.getInstance().getContext(),
                MiGameSdk.getInstance().getSdkConfigurations().getString("weixin_appId"));
        iwxapi.registerApp(MiGameSdk.getInstance().getSdkConfigurations().getString("weixin_appId"));

        MiGameSdk.getInstance().getExternalsListeners().add(this);
    }

    /**
     * MiGameSdk.init clears its external listeners, so the instance registers again after a
     * later init.
     */
    public static WXHelperUtil getInstance() {
        if (mInstance == null) {
            synchronized (WXHelperUtil.class) {
                if (mInstance == null) {
                    mInstance = new WXHelperUtil();
                }
            }
        }
        if (!MiGameSdk.getInstance().getExternalsListeners().contains(mInstance)) {
            MiGameSdk.getInstance().getExternalsListeners().add(mInstance);
        }
        return mInstance;
    }

    private void onResp(Activity activity, BaseResp resp) {
        // Responses are rebuilt from the activity's own intent extras, not from the bundle passed
        // to onExternalCallback.
        bundle = activity.getIntent().getExtras();

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (mWxHelperPayListener != null) {
                Log.d("MiGameSDK", "WXHelperUtil onResp handle by mWxHelperPayListener");
                PayResp payResp = new PayResp(bundle);
                // Each prepay order is delivered to the listener only once
                if (!mHasCallbackPayOrder.containsKey(payResp.prepayId)) {
                    mWxHelperPayListener.onWXPayCompleted(payResp);
                    // Recorded only after the listener returns. A null prepayId is a valid HashMap
                    // key, so the first response without an id is delivered and later ones are
                    // dropped.
                    mHasCallbackPayOrder.put(payResp.prepayId, 0);
                    Log.d("MiGameSDK", "order first time callback ,id is`" + payResp.prepayId);
                } else {
                    Log.d("MiGameSDK", "order has been callback id is " + payResp.prepayId);
                }
            }
        } else {
            // Any type other than pay lands here, so the response is parsed as an auth response.
            Log.d("MiGameSDK", "WXHelperUtil onResp handle by mWxHelperLoginListener");
            if (mWxHelperLoginListener != null) {

                SendAuth.Resp response = new SendAuth.Resp(bundle);
                mWxHelperLoginListener.onWXLoginCompleted(response);
            }

        }
        // Runs on every path, even when the matching listener is unset.
        activity.finish();
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }


    @Override
    public void onExternalActivityCreate(Activity activity) {
        Log.d("MiGameSDK", "WXHelperUtil onExternalActivityCreate");
        IWXAPIEventHandler iwxapiEventHandler = null;
        // Null is passed as the handler when the activity does not implement IWXAPIEventHandler.
        iwxapiEventHandler = activity instanceof IWXAPIEventHandler ? (IWXAPIEventHandler) activity : iwxapiEventHandler;
        try {
            iwxapi.handleIntent(activity.getIntent(),
                    iwxapiEventHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        Log.d("MiGameSDK", "WXHelperUtil onExternalActivityNewIntent");
        IWXAPIEventHandler iwxapiEventHandler = null;
        iwxapiEventHandler = activity instanceof IWXAPIEventHandler ? (IWXAPIEventHandler) activity : iwxapiEventHandler;
        // Stored first so that onResp, which reads activity.getIntent(), sees the new extras.
        activity.setIntent(intent);
        iwxapi.handleIntent(intent,
                iwxapiEventHandler);
    }

    @Override
    public void onExternalCallback(Activity activity, final Bundle bundle) {
        Log.d("MiGameSDK", "WXHelperUtil onExternalCallback-->" + bundle);
        // Type and argument check are read from the callback bundle, so routing in onResp follows
        // WX_RESP_TYPE_BUNDLE.
        BaseResp resp = new BaseResp() {
            @Override
            public boolean checkArgs() {
                return bundle.getBoolean("WX_RESP_CHECK_ARGS_BUNDLE");
            }

            @Override
            public int getType() {
                return bundle.getInt("WX_RESP_TYPE_BUNDLE");
            }
        };
        resp.fromBundle(bundle);
        // Goes through getInstance, which also re-registers the listener if it was dropped.
        WXHelperUtil.getInstance().onResp(activity, resp);
    }

    public void setmWxHelperLoginListener(WXHelperLoginListener mWxHelperLoginListener) {
        this.mWxHelperLoginListener = mWxHelperLoginListener;
    }

    public void setmWxHelperPayListener(WXHelperPayListener mWxHelperPayListener) {
        this.mWxHelperPayListener = mWxHelperPayListener;
    }

}
