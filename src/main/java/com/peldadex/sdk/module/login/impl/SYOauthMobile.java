/*
 * Implements IPluginMobile with OneKeyLoginManager in two asynchronous steps. init starts the SDK
 * and, only when its callback reports 1022, prefetches the phone info. login then checks that both
 * steps succeeded and hands the cached prefetch data to SYOauthActivity. The shared dataCache map
 * holds the two success flags plus the number, operator name, protocol text and URL parsed from
 * the prefetch result. If login is called before both callbacks have succeeded, it reports a
 * failure with code 23002 instead of opening the page.
 */
package com.peldadex.sdk.module.login.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.activity.SYOauthActivity;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.utils.OauthUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪验
 */
public class SYOauthMobile implements IPluginMobile {

    /**
     * Public keys: BUNDLE_DES names the Bundle entry that carries the map, and the DATA_ keys name
     * the values cached inside it.
     */
    public static final String BUNDLE_DES = "bundle_des";
    public static final String DATA_MOB_DES = "mobile_des";
    public static final String DATA_OPR_DES = "operator_des";
    public static final String DATA_PRO_DES = "protocol_des";
    public static final String DATA_PRO_URL = "protocol_url";
    private static final String P_INIT_RES = "init_result";
    private static final String P_PRE_RES = "pre_result";
    /**
     * JSON field names read from the prefetch result string.
     */
    private static final String P_PRE_URL = "protocolUrl";
    private static final String P_PRE_MOBILE = "number";
    private static final String P_PRE_OPR = "telecom";
    /**
     * The success code checked in both the init and the prefetch callbacks.
     */
    private static final int CODE_RES_SUC = 1022;

    /**
     * A HashMap, so it is Serializable and can be put into a Bundle whole. It is written from the
     * SDK callbacks and read in login.
     */
    private HashMap<String, Object> dataCache = new HashMap<>();

    private void prefetch(final Context context) {
        // Clears the SDK's scrip cache before requesting phone info again.
        OneKeyLoginManager.getInstance().clearScripCache(context.getApplicationContext());
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                //获取预取号缓存数据（如果获取成功）
                Log.d("MiGameSDK", "SYOauthMobile getPhoneInfoStatus callback code-->" + String.valueOf(code));
                Log.d("MiGameSDK", "SYOauthMobile getPhoneInfoStatus callback result-->" + result);
                // The flag is stored before parsing, so a successful code counts as prefetched
                // even if the JSON fields below cannot be read.
                dataCache.put(P_PRE_RES, code == CODE_RES_SUC);
                if (code != CODE_RES_SUC) {
                    // 日志上报
                    Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", 1, "", MobileAgent.LOGIN_MOBILE, 23002));
                } else {
                    String mobileNumber = null;
                    String operatorType = null;
                    String protocolUrl = null;
                    // getString throws on the first missing field, leaving it and the later fields
                    // null. For example, with no "telecom" field the number is cached, while
                    // operatorType (which then goes to OauthUtils) and protocolUrl stay null.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        mobileNumber = jsonObject.getString(P_PRE_MOBILE);
                        operatorType = jsonObject.getString(P_PRE_OPR);
                        protocolUrl = jsonObject.getString(P_PRE_URL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dataCache.put(DATA_MOB_DES, mobileNumber);
                    // The raw operator type is turned into a display name and protocol text
                    // through OauthUtils.
                    String operatorName = OauthUtils.getTelecom(operatorType);
                    dataCache.put(DATA_OPR_DES, operatorName);
                    String protocol = OauthUtils.getProtocol(operatorType);
                    dataCache.put(DATA_PRO_DES, protocol);
                    dataCache.put(DATA_PRO_URL, protocolUrl);
                    // 日志上报
                    Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", 0, "", MobileAgent.LOGIN_MOBILE, 23002));
                }
            }
        });
    }

    @Override
    public void init(Context context, SetupConfig config) {
        // Both flags start as false, so login fails until the callbacks succeed. This also means
        // the map already holds both keys for the unboxing casts in login.
        dataCache.put(P_INIT_RES, false);
        dataCache.put(P_PRE_RES, false);
        //初始化
        OneKeyLoginManager.getInstance().init(context, config.getOauthAppId(), new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                //返回初始化结果,1022 表示初始化成功,其他表示初始化失败
                Log.e("MiGameSDK", "SYOauthMobile init callback code-->" + String.valueOf(code));
                Log.e("MiGameSDK", "SYOauthMobile init callback result-->" + result);
                dataCache.put(P_INIT_RES, code == CODE_RES_SUC);
                if (code == CODE_RES_SUC) {
                    // Prefetching starts only after a successful init, so P_PRE_RES can become
                    // true only when P_INIT_RES is true.
                    prefetch(context);
                }
            }
        });
    }

    @Override
    public void login(Context context) {
        // Any unset step fails the login immediately with code 23002; the casts unbox the Boolean
        // flags written by init and the callbacks.
        if (dataCache == null || dataCache.isEmpty()
                || !(boolean) dataCache.get(P_INIT_RES) || !(boolean) dataCache.get(P_PRE_RES)) {
            MobileAgent.getInstance().onMobileAuthFailed(23002, "SYOauthMobile prepare failed", "");
            return;
        }

        Bundle bundle = new Bundle();
        // The whole map goes into the Bundle, including both flags, not only the DATA_ entries.
        bundle.putSerializable(BUNDLE_DES, dataCache);
        // 日志上报
        Analytics.track(BeanFactory.createView("165.65.0.1.4400"));
        Intent intent = new Intent(context, SYOauthActivity.class);
        // The activity receives the type code 23002 and the Bundle under "input_data", and opens
        // without a transition animation.
        intent.putExtra("type", 23002);
        intent.putExtra("input_data", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void quit(Context context) {
        // Only logs; dataCache and the SDK state are left untouched.
        Log.d("MiGameSDK", "SYOauthMobile call quit");
    }
}
