/*
 * Sends a password change to /account/modifyPwd and reports the result to the IModifyView; the
 * reply data is never read.
 */
package com.xiaomi.mgp.sdk.platformsdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.platformsdk.utils.PFHttpHelper;
import com.xiaomi.mgp.sdk.platformsdk.view.IModifyView;

import org.json.JSONObject;

/**
 * 平台账号修改密码
 */
public class ModifyPresenter {
    private IModifyView mView;

    public ModifyPresenter(Activity context, IModifyView view) {
        mView = view;
    }

    public void submitModifyData(final JSONObject params, final String newPwd, String account) {
        PFHttpHelper.synPost("/account/modifyPwd", params, new PFHttpHelper.IHttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // The first argument is the "newPwd" value already in params, the second is the
                // newPwd argument, and uid also comes from params, so all three come from the
                // caller's inputs.
                mView.onModifySuccess(params.optString("newPwd"), newPwd, params.optString("uid"));
            }

            @Override
            public void onFailed(int code, String message) {
                mView.onModifyFailed(message);
            }
        });
    }
}
