/*
 * Drives the flash one-key login through OneKeyLoginManager and reports each outcome to
 * MobileAgent under code 23002. startOauth shows the view's loading state and asks for a login
 * token. A non-success flag becomes a failure, which MobileAgent turns into a fallback to code
 * verification, and a success becomes a login result carrying the token data.
 */
package com.peldadex.sdk.module.login.presenter;

import android.util.Log;
import android.view.View;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：闪验View「数据」
 *
 */
public class SYOauthPresenterCompl implements IOauthPresenter {
    public static final int RES_CODE_SUC = 1000;// 获取成功

    private IOauthMobileView mView;

    public SYOauthPresenterCompl(IOauthMobileView view) {
        mView = view;
    }

    @Override
    public void setLoadingVisibility(int visibility) {

    }

    @Override
    public void sendRequest(int requestCode, HashMap<String, Object> map) {
        // A null or empty map sends nothing; otherwise the "target" entry is the page URL and
        // requestCode becomes the browse type.
        if (map != null && !map.isEmpty()) {
            String url = (String) map.get("target");
            MobileAgent.getInstance().onRequestBrowseWeb(url, requestCode);
        }
    }

    @Override
    public void startOauth(HashMap<String, Object> map) {
        mView.setLoadingVisibility(View.VISIBLE);
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(final int flag, String msg) {
                Log.d("MiGameSDK", "oauth callback code-->" + flag);
                Log.d("MiGameSDK", "oauth callback result received");
                // Only flag 1000 counts as success; any other flag reports a failure with no token
                // data.
                if (flag != RES_CODE_SUC) {
                    MobileAgent.getInstance().onMobileAuthFailed(23002, "shanyan login auth failed", "");
                } else {
                    JSONObject data = null;
                    try {
                        // msg is parsed as the result body and the extra login fields are filled
                        // with empty strings; if msg is not valid JSON, data stays null and
                        // success is still reported with null.
                        data = new JSONObject(msg);
                        data.put("loginType", "flashMobile");
                        data.put("accessToken", "");
                        data.put("mobile", "");
                        data.put("verifyCode", "");
                        data.put("areaCode", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MobileAgent.getInstance().onMobileAuthSuccess(23002, data, "shanyan success");
                }
            }
        });
    }

    @Override
    public void closeOauth() {
        MobileAgent.getInstance().onMobileAuthCancel(23002, "shanyan close");
    }
}
