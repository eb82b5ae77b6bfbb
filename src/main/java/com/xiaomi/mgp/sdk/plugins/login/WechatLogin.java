/*
 * Implements WeChat login as an IUser plugin for channel 4, using the IWXAPI held by WXHelperUtil.
 * init registers this object as WXHelperUtil's login listener and registers the channel with
 * CnUserRouter. login sends a SendAuth request with the snsapi_userinfo scope and a fixed state
 * string, or reports cancel with 510010 when WeChat is not installed. The answer does not come
 * back through onActivityResult, which only logs. It arrives later in onWXLoginCompleted, which
 * maps the response's errCode to the stored callback.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperLoginListener;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLogin implements IUser, WXHelperLoginListener {
    private Activity context;
    private OnLoginUserCallback onLoginUserCallback;

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
        Log.d("MiGameSDK", "wechatLogin call init success");
        // Must run before any response can be delivered, since WXHelperUtil routes WeChat auth
        // responses to this listener.
        WXHelperUtil.getInstance().setmWxHelperLoginListener(this);
        CnUserRouter.getInstance().setupRouter(4);
    }

    @Override
    public void login(Activity activity, OnLoginUserCallback callback) {
        // A null callback aborts the login: nothing is sent to WeChat and nothing is stored.
        if(callback == null) {
            Log.e("MiGameSDK", "make sure OnLoginUserCallback not be null before call pay");
            return;
        }
        // The callback is kept after it is used, so any later response for this object still
        // reaches it.
        onLoginUserCallback = callback;
        IWXAPI wxapi = WXHelperUtil.getInstance().getIwxapi();
        if (!wxapi.isWXAppInstalled()) {
            onLoginUserCallback.onLoginUserCancel(4,510010);
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Fixed state string sent with the request; WeChat echoes it back in the response, but
            // it is not checked here.
            req.state = "migame_official_sdk_login";
            wxapi.sendReq(req);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "wechatLogin call onActivityResult success");
    }

    @Override
    public void onDestroy() {
        Log.d("MiGameSDK", "wechatLogin call onDestroy success");
    }

    @Override
    public void onWXLoginCompleted(SendAuth.Resp resp) {
        Log.d("MiGameSDK", "onWXLoginCompleted"+resp.toString());
        switch (resp.errCode){
            /*
             * 0 成功，-2 取消，-4 失败，其余忽略
             */
            case BaseResp.ErrCode.ERR_OK:
                JSONObject object = new JSONObject();
                try {
                    // uid carries the temporary authorization code from SendAuth.Resp, not a user
                    // id, and no session field is added.
                    object.put("uid",resp.code);
                    object.put("extension", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(onLoginUserCallback != null) {
                    onLoginUserCallback.onLoginUserSuccess(4,510011,object);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if(onLoginUserCallback != null) {
                    onLoginUserCallback.onLoginUserCancel(4,510013);
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if(onLoginUserCallback != null) {
                    onLoginUserCallback.onLoginUserFailed(4,510012);
                }
                break;
            default:
                break;
        }
    }
}
