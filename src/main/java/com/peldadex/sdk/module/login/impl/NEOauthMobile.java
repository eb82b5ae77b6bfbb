/*
 * Implements IPluginMobile's one-tap phone login on top of the QuickLogin library. init obtains
 * the QuickLogin instance for the configured app id, and login must run after it. login installs a
 * dialog-style authorization UI, prefetches the number and, only if that succeeds, calls onePass
 * to obtain a token. Every outcome (token success, token error, prefetch error, user cancel, the
 * close button and the two extra buttons) is reported to the MobileAgent singleton with code
 * 23001. Only the token success path sends a JSON result, and analytics events are tracked along
 * the way.
 */
package com.peldadex.sdk.module.login.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.R;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.utils.MeasureUtils;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易易盾
 */
public class NEOauthMobile implements IPluginMobile {

    /**
     * Assigned only in init; login and every UI callback dereference it, so init must be called
     * first.
     */
    private QuickLogin mQuickLogin;

    @Override
    public void init(Context context, SetupConfig config) {
        mQuickLogin = QuickLogin.getInstance(context, config.getOauthAppId());
    }

    @Override
    public void login(Context context) {
        // The context is cast to Activity, so it must be one. The UI config is installed before
        // prefetching, so it is already in place when onePass opens the authorization page.
        mQuickLogin.setUnifyUiConfig(getDialogUiConfig((Activity) context));
        mQuickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public boolean onExtendMsg(JSONObject extendMsg) {
                // Only logs the extension fields and then returns whatever the listener's default
                // implementation returns.
                Log.d("MiGameSDK", "获取的扩展字段内容为:" + extendMsg.toString());
                return super.onExtendMsg(extendMsg);
            }

            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberSuccess -->YDToken received");
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberSuccess -->s1=" + mobileNumber);
                // 日志上报
                Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", 0, "", MobileAgent.LOGIN_MOBILE, 23001));
                // After the login event with second argument 0 (success), a view event is tracked
                // just before the authorization page is opened.
                Analytics.track(BeanFactory.createView("165.65.0.1.4400"));
                // Reached only after a successful prefetch; onGetMobileNumberError never calls
                // onePass.
                mQuickLogin.onePass(new QuickLoginTokenListener() {
                    @Override
                    public void onGetTokenSuccess(String YDToken, String accessCode) {
                        Log.e("MiGameSDK", "QuickLogin onePass -->YDToken received");
                        Log.e("MiGameSDK", "QuickLogin onePass -->accessCode received");
                        // Result for MobileAgent: the loginType tag, the token, and accessCode
                        // under "accessToken". mobile, verifyCode and areaCode stay empty because
                        // this flow has no typed number or code.
                        JSONObject res = new JSONObject();
                        try {
                            res.put("loginType", "neteasy");
                            res.put("token", YDToken);
                            res.put("accessToken", accessCode);
                            res.put("mobile", "");
                            res.put("verifyCode", "");
                            res.put("areaCode", "");
                        } catch (JSONException e) {
                            // A failing put is only printed, and the possibly incomplete object is
                            // still sent below.
                            e.printStackTrace();
                        }
                        // Closes the QuickLogin page before reporting success, so the page is
                        // already gone when MobileAgent handles the result.
                        mQuickLogin.quitActivity();
                        MobileAgent.getInstance().onMobileAuthSuccess(23001, res, "neteasy success");
                    }

                    @Override
                    public void onGetTokenError(String errorCode, String errorMsg) {
                        Log.e("MiGameSDK", "QuickLogin onePass -->YDToken=" + errorCode);
                        Log.e("MiGameSDK", "QuickLogin onePass -->msg=" + errorMsg);
                        // Reports the failure with errorMsg prefixed by "error:". errorCode only
                        // appears in the log.
                        MobileAgent.getInstance().onMobileAuthFailed(23001, "error:"+ errorMsg, "neteasy auth failed");
                    }

                    @Override
                    public void onCancelGetToken() {
                        Log.e("MiGameSDK", "QuickLogin onCancelGetToken ");
                        // Triggered when the user cancels inside the QuickLogin page, and reported
                        // as a cancel rather than a failure.
                        MobileAgent.getInstance().onMobileAuthCancel(23001, "neteasy cancel");
                    }
                });
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberError -->s=" + YDToken);
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberError -->s1=" + msg);
                // 日志上报
                Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", 1, "", MobileAgent.LOGIN_MOBILE, 23001));
                // The login event tracked just before is the same one the success path sends, but
                // with 1 instead of 0 as its second argument.
                MobileAgent.getInstance().onMobileAuthFailed(23001, "error:"+ msg, "neteasy auth failed");
            }
        });
    }

    @Override
    public void quit(Context context) {
        // No teardown is done here; the QuickLogin instance and its UI config stay as they are.
        Log.d("MiGameSDK", "NEOauthMobile call quit");
    }

    /**
     * Builds the dialog-mode UnifyUiConfig with three custom views: a close button, a bold title,
     * and an inflated layout holding two extra buttons. Each custom click follows the same order:
     * track an analytics click, close the QuickLogin page, then report to MobileAgent.
     */
    private UnifyUiConfig getDialogUiConfig(Activity activity) {
        //自定义关闭按钮布局
        ImageButton closeButton = new ImageButton(activity);
        closeButton.setImageResource(ResouceUtils.getDrawable(activity, "mp_icon_page_close"));
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // A square close button whose side is the pixel size of the mp_view_dimen_100 dimension,
        // aligned to the parent's right edge.
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(activity.getResources().getDimensionPixelOffset(R.dimen.mp_view_dimen_100), activity.getResources().getDimensionPixelOffset(R.dimen.mp_view_dimen_100));
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.addRule(RelativeLayout.BELOW);
        closeButton.setLayoutParams(closeLayoutParams);

        //自定义其他方式登录布局
        RelativeLayout relativePhoneOther = (RelativeLayout) LayoutInflater.from(activity).inflate(ResouceUtils.getLayoutId(activity, "mp_layout_extra_two"), null);
        Button btnPhoneOther = relativePhoneOther.findViewById(ResouceUtils.getViewId(activity, "btn_sign_other_left"));
        btnPhoneOther.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.65.0.1.4408"));
                // The left button counts as a cancel, using the same message as the page's own
                // cancel callback.
                mQuickLogin.quitActivity();
                MobileAgent.getInstance().onMobileAuthCancel(23001, "neteasy cancel");
            }
        });
        TextView btnSignOther = relativePhoneOther.findViewById(ResouceUtils.getViewId(activity, "btn_sign_other"));
        btnSignOther.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.65.0.1.4406"));
                // Unlike the left button, this one reports a failure with a fixed message, so
                // MobileAgent sees a different outcome for it.
                mQuickLogin.quitActivity();
                MobileAgent.getInstance().onMobileAuthFailed(23001, "neteasy failed default", "neteasy failed");
            }
        });

        // The extra-button row is 240 by 36 dp, converted to pixels, sits 210 dp below the top and
        // is centered horizontally.
        RelativeLayout.LayoutParams relativePhoneOtherParams = new RelativeLayout.LayoutParams(MeasureUtils.dip2px(activity, 240), MeasureUtils.dip2px(activity, 36));
        relativePhoneOtherParams.setMargins(0, MeasureUtils.dip2px(activity, 210), 0, 0);
        relativePhoneOtherParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativePhoneOther.setLayoutParams(relativePhoneOtherParams);

        TextView textView = new TextView(activity);
        textView.setText("手机号码登录");
        textView.setTextSize(17);
        textView.getPaint().setFakeBoldText(true);
        // ARGB color: black with alpha 0xE6 (230 of 255, about 90% opacity).
        textView.setTextColor(0xE6000000);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(0, MeasureUtils.dip2px(activity, 16), 0, 0);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textView.setLayoutParams(textLayoutParams);

        //自定义授权页面背景
        Drawable drawable = activity.getResources().getDrawable(ResouceUtils.getDrawable(activity, "mp_shape_radius"));
        // The navigation bar and logo are hidden and also given a size of 1. The masked number,
        // slogan and login button are stacked through top offsets 64, 110 and 143, and the login
        // button background is named as a resource string. Only the close button gets a
        // CustomViewListener, because the inflated row's buttons already have their own click
        // listeners. The config is built with the application context.
        return (new UnifyUiConfig.Builder()).setBackgroundImageDrawable(drawable)
                .setNavigationHeight(1)
                .setHideNavigation(true)
                .setNavigationTitleColor(0xFF000000)
                .setLogoHeight(1)
                .setLogoWidth(1)
                .setHideLogo(true)
                .setMaskNumberSize(27)
                .setMaskNumberColor(0xFF000000)
                .setMaskNumberTopYOffset(64)
                .setSloganSize(11)
                .setSloganColor(0x4D000000)
                .setSloganTopYOffset(110)
                .setLoginBtnText("本机号码一键登录")
                .setLoginBtnTextColor(0xFFFFFFFF)
                .setLoginBtnTextSize(17)
                .setLoginBtnWidth(310)
                .setLoginBtnHeight(52)
                .setLoginBtnTopYOffset(143)
                .setLoginBtnBackgroundRes("mp_btn_shape_blue")
                .setPrivacyTextStart("我同意")
                .setPrivacyTextColor(0xFF888888)
                .setPrivacySize(11)
                .setPrivacyTextEnd("")
                .setPrivacyTextGravityCenter(true)
                .setPrivacyBottomYOffset(23)
                .setPrivacyProtocolColor(Color.rgb(51, 180, 255))
                .setPrivacyState(false)
                .setCheckedImageName("checkbox_on")
                .setUnCheckedImageName("checkbox_off")
                .setCheckBoxGravity(Gravity.CENTER_VERTICAL)
                .setDialogMode(true, 346, 300, 0, 0, false)
                .addCustomView(relativePhoneOther, "rl_sign_phone_other", 0, null)
                .addCustomView(textView, "tv_title", 0, null)
                .addCustomView(closeButton, "close_btn", 0, new LoginUiHelper.CustomViewListener() {
                    @Override
                    public void onClick(Context context, View view) {
                        // The close button tracks its click, closes the page and reports a cancel
                        // whose message differs from the other cancel paths.
                        Analytics.track(BeanFactory.createClick("165.65.0.1.4407"));
                        mQuickLogin.quitActivity();
                        MobileAgent.getInstance().onMobileAuthCancel(23001, "neteasy close");
                    }
                })
                .build(activity.getApplicationContext());
    }

}
