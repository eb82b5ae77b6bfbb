/*
 * Stand-in for the QQ connect SDK's Tencent (com.tencent.tauth), a sign-in service that is not
 * rebuilt here. login starts the stand-in's AuthActivity for a result; the host hands that result
 * back through onActivityResultData, which answers the listener with the signed-in openid and
 * access token, or a cancel. The stand-in signs in by itself, so QQ counts as installed.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onError(new UiError("appid is empty"));
            return -1;
        }
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra(AuthActivity.EXTRA_APP_ID, appId);
        intent.putExtra(AuthActivity.EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /** true when the result was a login's, which then reaches the listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("ret", 0);
            result.put("openid", data.getStringExtra("openid"));
            result.put("access_token", data.getStringExtra("access_token"));
            result.put("expires_in", data.getLongExtra("expires_in", 0));
            listener.onComplete(result);
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
        }
        return true;
    }
}
