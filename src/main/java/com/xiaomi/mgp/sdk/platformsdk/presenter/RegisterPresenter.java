/*
 * Two independent requests against the account server: checkUserAccount asks /account/checkName
 * whether a name is free, and submitRegisterData posts the form to /account/register; each result
 * goes to the IRegisterView. Nothing here forces the check to run before registering; the view
 * decides that order.
 */
package com.xiaomi.mgp.sdk.platformsdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.platformsdk.utils.PFHttpHelper;
import com.xiaomi.mgp.sdk.platformsdk.view.IRegisterView;

import org.json.JSONObject;

/**
 * 平台账号注册: 先检查账号是否可用,再提交注册
 */
public class RegisterPresenter {
    private IRegisterView mView;

    public RegisterPresenter(Activity context, IRegisterView view) {
        mView = view;
    }

    public void checkUserAccount(JSONObject params) {
        PFHttpHelper.synPost("/account/checkName", params, new PFHttpHelper.IHttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // Any success counts as usable, with an empty message; any failure passes the
                // server message as the reason.
                mView.onCheckUserAccountCompleted(true, "");
            }

            @Override
            public void onFailed(int code, String message) {
                mView.onCheckUserAccountCompleted(false, message);
            }
        });
    }

    public void submitRegisterData(final JSONObject params, final String pwd) {
        PFHttpHelper.synPost("/account/register", params, new PFHttpHelper.IHttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // The user name is read back from the "name" entry of params, so params must carry
                // it for the view to get a name.
                mView.onRegisterSuccess(params.optString("name"), pwd, "");
            }

            @Override
            public void onFailed(int code, String message) {
                mView.onRegisterFailed(message);
            }
        });
    }
}
