/*
 * Posts a login form to /account/login through PFHttpHelper and turns the reply into a call on the
 * ILoginView: tokens, uid and name on success, the server message on failure.
 */
package com.xiaomi.mgp.sdk.platformsdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.platformsdk.utils.PFHttpHelper;
import com.xiaomi.mgp.sdk.platformsdk.view.ILoginView;

import org.json.JSONObject;

/**
 * 平台账号登录: 表单提交到账号服务器
 */
public class LoginPresenter {
    private ILoginView mView;

    public LoginPresenter(Activity context, ILoginView view) {
        mView = view;
    }

    public void submitLoginData(JSONObject params) {
        PFHttpHelper.synPost("/account/login", params, new PFHttpHelper.IHttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // optString gives "" for any missing field, so the view can receive empty values
                // instead of an error.
                mView.onLoginSuccess(data.optString("sToken"), data.optString("pToken"), data.optString("uid"), data.optString("name"));
            }

            @Override
            public void onFailed(int code, String message) {
                mView.onLoginFailed(message);
            }
        });
    }
}
