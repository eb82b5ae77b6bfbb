/*
 * Drives login by phone number and SMS code through MobileAgent's request helper and shows the
 * outcomes on the view. sendRequest asks for a code and maps the reply to a toast. startOauth
 * checks the phone and code, then hands the view a pass/fail state together with the confirmed
 * number. Closing reports a cancel with code 23003.
 */
package com.peldadex.sdk.module.login.presenter;

import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：自有「数据」
 *
 */
public class VCOauthPresenterCompl implements IOauthPresenter {

    private IOauthMobileView mView;

    public VCOauthPresenterCompl(IOauthMobileView view) {
        mView = view;
    }

    @Override
    public void setLoadingVisibility(int visibility) {

    }

    @Override
    public void sendRequest(int type, HashMap<String, Object> map) {
        // Empty strings are the defaults when the map is null or empty; a non-empty map lacking
        // either key yields null for it instead.
        String phoneNum = "";
        String areaCode = "";
        if (map != null && !map.isEmpty()) {
            phoneNum = (String) map.get("mobile");
            areaCode = (String) map.get("areaCode");
        }
        MobileAgent.getInstance().onRequestVerifyCode(phoneNum, areaCode, new OnRequestListener() {
            @Override
            public void onVerifyCodeFinished(int resultCode, JSONObject result, String msg) {
                // Only 7001, 7003 and 1 produce a toast; any other code is silent.
                if (resultCode == 7001) {
                    mView.showToast("手机号输入错误");
                }
                if (resultCode == 7003) {
                    mView.showToast("验证码获取次数超限，请明天再尝试");
                }
                if (resultCode == 1) {
                    mView.showToast("验证码发送成功");
                }
            }

            @Override
            public void onBrowseWebFinished(int resultCode, String msg) {
            }

            @Override
            public void onCheckPhoneFinished(int resultCode, JSONObject result, String msg) {
            }
        });
    }

    @Override
    public void startOauth(HashMap<String, Object> map) {
        String phoneNum = "";
        String verifyCode = "";
        if (map != null && !map.isEmpty()) {
            phoneNum = (String) map.get("mobile");
            verifyCode = (String) map.get("verifyCode");
        }
        MobileAgent.getInstance().onRequestCheckPhone(phoneNum, verifyCode, new OnRequestListener() {
            @Override
            public void onCheckPhoneFinished(int resultCode, JSONObject result, String msg) {
                // 2005 and 2006 each clear the state with no data and show their own toast.
                if (resultCode == 2005) {
                    mView.setOauthState(false, null);
                    mView.showToast("验证码已过期,请重新获取");
                } else if (resultCode == 2006) {
                    mView.setOauthState(false, null);
                    mView.showToast("验证码不匹配,请输入正确的验证码或手机号");
                } else {
                    // optString yields an empty string when the reply lacks "mobile".
                    String phone = "";
                    if (result != null) {
                        phone = result.optString("mobile");
                    }
                    JSONObject data = new JSONObject();
                    try {
                        data.put("mobile", phone);
                        data.put("extra", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Every other code passes the built data, but only 1 marks success; for
                    // example, 7001 gives setOauthState(false, data) with no toast.
                    mView.setOauthState(resultCode == 1, data);
                }
            }

            @Override
            public void onVerifyCodeFinished(int resultCode, JSONObject result, String msg) {
            }

            @Override
            public void onBrowseWebFinished(int resultCode, String msg) {
            }
        });
    }

    @Override
    public void closeOauth() {
        MobileAgent.getInstance().onMobileAuthCancel(23003, "verifyCode close");
    }
}
