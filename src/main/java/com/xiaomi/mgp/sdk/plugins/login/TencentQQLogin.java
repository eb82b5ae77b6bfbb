/*
 * Wraps the Tencent QQ SDK login as an IUser plugin for channel 5. init creates the Tencent
 * instance from the "tencentQQ_appId" setting and registers the channel with CnUserRouter, so it
 * must run before login. login stores the callback and starts the SDK login with one shared
 * uiListener, or reports cancel with 510010 when QQ is not installed. Results reach that listener
 * directly or through onActivityResult, which hands activity results back to the SDK. The listener
 * clears the stored callback after reporting, so each login call produces at most one report.
 * onDestroy drops the Tencent instance.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentQQLogin implements IUser {
    private Tencent mTencent;
    private Activity context;
    /**
     * Callback for the login in progress; set by login and cleared by the listener after its first
     * report.
     */
    private OnLoginUserCallback onLoginUserCallback;
    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onCancel() {
            Log.d("MiGameSDK", "tencent call onCancel");
            if (onLoginUserCallback != null) {
                onLoginUserCallback.onLoginUserCancel(5,510013);
                onLoginUserCallback = null;
            }

        }

        @Override
        public void onComplete(Object o) {
            Log.d("MiGameSDK", "tencent call onComplete");
            JSONObject object = new JSONObject();
            try {
                // Maps the SDK result to the SDK's login shape: openid becomes uid, access_token
                // becomes session, and extension is an empty object. The cast assumes the result
                // is a JSONObject.
                object.put("uid",((JSONObject) o).optString("openid"));
                object.put("session",((JSONObject) o).optString("access_token"));
                object.put("extension",new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (onLoginUserCallback != null) {
                onLoginUserCallback.onLoginUserSuccess(5,510011,object);
                onLoginUserCallback = null;
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("MiGameSDK", "tencent call onError--->"+uiError.errorMessage);
            if (onLoginUserCallback != null) {
                onLoginUserCallback.onLoginUserFailed(5,510012);
                onLoginUserCallback = null;
            }
        }
    };
    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
        mTencent = Tencent.createInstance(configurations.getString("tencentQQ_appId"), activity);
        Log.d("MiGameSDK", "tencent call init success");
        CnUserRouter.getInstance().setupRouter(5);//tencent

    }

    @Override
    public void login(Activity activity, OnLoginUserCallback callback) {
        Log.d("MiGameSDK", "tencent call login success");
        this.context = activity;
        this.onLoginUserCallback = callback;
        if (!mTencent.isQQInstalled(context)){
            onLoginUserCallback.onLoginUserCancel(5,510010);
        }else {
            mTencent.login(context, "get_user_info", uiListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "tencent call onActivityResult success");
        // Lets the Tencent SDK parse the activity result and deliver it to uiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    @Override
    public void onDestroy() {
        Log.d("MiGameSDK", "tencent call onDestroy success");
        if(mTencent!=null){
            mTencent = null;
        }
    }
}
