/*
 * Builds and shows the consent dialogs for the privacy policy, the real-name notice and the
 * under-14 guardian notice. Each button is wired to a caller callback, often a stored preference,
 * and an analytics click event. The real-name and minor dialogs take their title and content from
 * the server tips held by CnConfigsManager, using the verify tip for the first prompt and the
 * decline tip for the retry. They fall back to built-in texts when a tip is absent. Declining the
 * first real-name or minor dialog opens a retry dialog, and only declining that retry reaches the
 * callback's declined method. All dialogs are non-cancelable, so the user must press a button.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.content.Context;
import android.view.View;

import com.xiaomi.mgp.sdk.plugins.dialog.ApplyBean;
import com.xiaomi.mgp.sdk.plugins.dialog.ApplyDialog;
import com.xiaomi.mgp.sdk.plugins.dialog.OnApplyClickListener;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyMinorCallback;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyPrivacyCallback;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyRealnameCallback;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import org.json.JSONObject;

public class SDKApplyUtils {
    /**
     * These type codes go to ApplyBean.Builder; each dialog family uses its own code for both its
     * first and its retry bean.
     */
    public static final int minor_guardian = 2003;
    public static final int privacy_request = 2001;
    public static final int realname_auth = 2002;

    /**
     * CnConfigsManager.initConfigs must have run first, because getDialogTips reads its current
     * configs.
     */
    public static ApplyDialog applyMinorGuardian(Context ctx, OnApplyMinorCallback callback) {
        Analytics.track(BeanFactory.createExpose("165.1.0.1.16404"));
        ApplyBean directorData = null;
        // Missing title or content keys give empty text. The built-in default is used only when
        // the whole tip object is absent, which happens before the fetch finishes or when
        // fourteenYoungTip had fewer than two entries.
        JSONObject tipJsonObject = CnConfigsManager.getInstance().getDialogTips().get("minor_verifyTip");
        if (tipJsonObject != null) {
            String tipTitle = tipJsonObject.optString("title");
            String tipContent = tipJsonObject.optString("content");
            directorData = new ApplyBean.Builder(minor_guardian)
                    .setTitle(tipTitle).setContent(tipContent)
                    .setDeniedBtn("不同意").setAcceptedBtn("同意").build();
        }
        if (directorData == null)
            directorData = getApplyMinorBeanDef();
        return new ApplyDialog.Builder(ctx)
                .enableAcceptClick(true).enableDeclineClick(true).setCancelable(false)
                .setDirectorData(directorData).setOnApplyClickListener(new OnApplyClickListener() {
                    public void onClick(View v, int buttonIndex) {
                        // Index 0 accepts and index 1 declines. With a null callback a press does
                        // nothing: it opens no retry dialog and tracks no click.
                        if (buttonIndex == 0)
                            if (callback != null) {
                                callback.onApplyMinorAccepted();
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16413"));
                            }
                        if (buttonIndex == 1)
                            if (callback != null) {
                                // Declining does not report back yet; the follow-up dialog
                                // receives the same callback and decides between accepted and
                                // declined.
                                tryApplyMinorAgain(ctx, callback);
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16414"));
                            }
                    }
                }).show();
    }

    /**
     * Uses fixed texts plus an extra link line and consults no server tip, so it works even before
     * the configuration arrives.
     */
    public static ApplyDialog applyPrivacy(Context ctx, OnApplyPrivacyCallback callback) {
        Analytics.track(BeanFactory.createExpose("165.74.0.1.16400"));
        ApplyBean directorData = new ApplyBean.Builder(privacy_request).setTitle("用户隐私")
                .setContent("我们非常重试保护您的个人信息和隐私保护，为了更好的保障您的个人权益，在您使用我们的服务之前，请您务必审慎阅读、充分理解我们的服务隐私政策").setExtra("《游戏服务隐私政策》").setDeniedBtn("拒绝").setAcceptedBtn("同意").build();
        return new ApplyDialog.Builder(ctx)
                .enableExtraClick(true).enableAcceptClick(true).enableDeclineClick(true).setCancelable(false)
                .setDirectorData(directorData).setOnApplyClickListener(new OnApplyClickListener() {
                    public void onClick(View v, int buttonIndex) {
                        // This dialog has three buttons: index 0 is the extra policy link, index 1
                        // accepts and index 2 declines.
                        if (buttonIndex == 0)
                            if (callback != null) {
                                callback.onApplyBrowsePrivacyDetails();
                                Analytics.track(BeanFactory.createClick("165.74.0.1.16406"));
                            }
                        if (buttonIndex == 1)
                            if (callback != null) {
                                callback.onApplyPrivacyAccepted();
                                // The preference is written after the callback returns, and only
                                // when a callback exists; CnConfigsManager.isPrivacyAccepted reads
                                // it.
                                SharedPreferencesUtil.getInstance().saveBoolean("privacy_accept_state", true);
                                Analytics.track(BeanFactory.createClick("165.74.0.1.16407"));
                            }
                        if (buttonIndex == 2) {
                            if (callback != null) {
                                callback.onApplyPrivacyDeclined();
                                // Declining stores false explicitly, so showing the dialog again
                                // after an acceptance can switch the stored state back.
                                SharedPreferencesUtil.getInstance().saveBoolean("privacy_accept_state", false);
                                Analytics.track(BeanFactory.createClick("165.74.0.1.16408"));
                            }
                        }
                    }
                }).show();
    }

    public static ApplyDialog applyRealnameAuth(Context ctx, OnApplyRealnameCallback callback) {
        Analytics.track(BeanFactory.createExpose("165.37.0.1.16402"));
        ApplyBean directorData = null;
        // This follows the same lookup as the minor dialog, but uses rn_verifyTip, which comes
        // from slot 0 of realNameTip.
        JSONObject tipJsonObject = CnConfigsManager.getInstance().getDialogTips().get("rn_verifyTip");
        if (tipJsonObject != null) {
            String tipTitle = tipJsonObject.optString("title");
            String tipContent = tipJsonObject.optString("content");
            directorData = new ApplyBean.Builder(realname_auth)
                    .setTitle(tipTitle).setContent(tipContent)
                    .setDeniedBtn("拒绝使用").setAcceptedBtn("同意").build();
        }
        if (directorData == null)
            directorData = getApplyRealnameBeanDef();
        return new ApplyDialog.Builder(ctx)
                .enableAcceptClick(true).enableDeclineClick(true).setCancelable(false)
                .setDirectorData(directorData).setOnApplyClickListener(new OnApplyClickListener() {
                    public void onClick(View v, int buttonIndex) {
                        if (buttonIndex == 0)
                            if (callback != null) {
                                callback.onApplyRealnameAccepted();
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16409"));
                                // Storing false makes CnConfigsManager.isRealnameNeeded return
                                // false from now on, so an accepted notice is not required again.
                                SharedPreferencesUtil.getInstance().saveBoolean("realname_notify_state", false);
                            }
                        if (buttonIndex == 1)
                            if (callback != null) {
                                // The retry dialog receives the same context and callback; nothing
                                // is stored for this first decline.
                                SDKApplyUtils.tryApplyRealnameAgain(ctx, callback);
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16410"));
                            }
                    }
                }).show();
    }

    /**
     * This is the default for the first minor prompt when the server sent no minor_verifyTip.
     */
    private static ApplyBean getApplyMinorBeanDef() {
        return new ApplyBean.Builder(minor_guardian).setTitle("儿童特别说明").setContent("您是不满十四周岁的儿童,在您提交个人信息、使用小米游戏服务之前,需要取得您的监护人的同意和指导。您点击同意本说明,表示您已获得您的监护人的许可，且您的监护人也同意。").setDeniedBtn("[不同意]").setAcceptedBtn("[同意]").build();
    }

    /**
     * This is the default for the first real-name prompt when rn_verifyTip is absent.
     */
    private static ApplyBean getApplyRealnameBeanDef() {
        return new ApplyBean.Builder(realname_auth)
                .setTitle("实名认证说明")
                .setContent("根据国家相关规定，我们会采集您的的姓名和身份证，如果使用身份证照片和手机号来进行实名，我们还会记录你的证件照片和手机号，去小米金融中宣部网络防沉迷后台，进行身份校验。为了落实防沉迷的规定，我们也会记录您的游戏包名和游戏时长，去中宣部网络防沉迷后台上报游戏时长，来进行相应的防沉迷管控。")
                .setDeniedBtn("[拒绝]")
                .setAcceptedBtn("[接受]")
                .build();
    }

    /**
     * This is the retry default used when minor_declineTip is absent; its deny label differs from
     * that of the first prompt.
     */
    private static ApplyBean getRetryApplyMinorBeanDef() {
        return new ApplyBean.Builder(minor_guardian).setTitle("温馨提示").setContent("根据相关规定，不满14周岁以下的儿童，需要取得监护人的同意，否则不能继续使用我们的服务。").setDeniedBtn("[重新实名]").setAcceptedBtn("[同意]").build();
    }

    /**
     * This is the retry default used when rn_declineTip is absent.
     */
    private static ApplyBean getryApplyRealnameBeanDef() {
        return new ApplyBean.Builder(realname_auth)
                .setTitle("温馨提示")
                .setContent("根据国家规定，游戏用户必须实名制,请您同意实名认证说明，否则将退出应用。")
                .setDeniedBtn("[退出应用]")
                .setAcceptedBtn("[现在认证]")
                .build();
    }

    /**
     * Unlike the first minor dialog, a decline here calls onApplyMinorDeclined instead of opening
     * another dialog. Neither button writes a preference, so isMinorGuardianNeeded keeps returning
     * its stored value.
     */
    private static ApplyDialog tryApplyMinorAgain(Context ctx, OnApplyMinorCallback callback) {
        Analytics.track(BeanFactory.createExpose("165.37.0.1.16405"));
        ApplyBean directorData = null;
        JSONObject tipJsonObject = CnConfigsManager.getInstance().getDialogTips().get("minor_declineTip");
        if (tipJsonObject != null) {
            String tipTitle = tipJsonObject.optString("title");
            String tipContent = tipJsonObject.optString("content");
            directorData = new ApplyBean.Builder(minor_guardian)
                    .setTitle(tipTitle).setContent(tipContent)
                    .setDeniedBtn("重新实名").setAcceptedBtn("同意").build();
        }
        if (directorData == null)
            directorData = getRetryApplyMinorBeanDef();
        return new ApplyDialog.Builder(ctx)
                .enableAcceptClick(true).enableDeclineClick(true).setCancelable(false)
                .setDirectorData(directorData).setOnApplyClickListener(new OnApplyClickListener() {
                    public void onClick(View v, int buttonIndex) {
                        if (buttonIndex == 0)
                            if (callback != null) {
                                callback.onApplyMinorAccepted();
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16415"));
                            }
                        if (buttonIndex == 1)
                            if (callback != null) {
                                callback.onApplyMinorDeclined();
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16416"));
                            }
                    }
                }).show();
    }

    /**
     * Accepting here stores the same preference as the first dialog does, while declining calls
     * onApplyRealnameDeclined without writing anything, so the notice stays needed.
     */
    private static ApplyDialog tryApplyRealnameAgain(Context ctx, OnApplyRealnameCallback callback) {
        Analytics.track(BeanFactory.createExpose("165.37.0.1.16403"));
        ApplyBean directorData = null;
        JSONObject tipJsonObject = CnConfigsManager.getInstance().getDialogTips().get("rn_declineTip");
        if (tipJsonObject != null) {
            String tipTitle = tipJsonObject.optString("title");
            String tipContent = tipJsonObject.optString("content");
            directorData = new ApplyBean.Builder(realname_auth)
                    .setTitle(tipTitle).setContent(tipContent)
                    .setDeniedBtn("退出应用").setAcceptedBtn("同意").build();
        }
        // This fallback also covers a server tip array of fewer than two entries, because then
        // rn_declineTip was never stored.
        if (directorData == null)
            directorData = getryApplyRealnameBeanDef();
        return new ApplyDialog.Builder(ctx)
                .enableAcceptClick(true).enableDeclineClick(true).setCancelable(false)
                .setDirectorData(directorData).setOnApplyClickListener(new OnApplyClickListener() {
                    public void onClick(View v, int buttonIndex) {
                        if (buttonIndex == 0)
                            if (callback != null) {
                                callback.onApplyRealnameAccepted();
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16412"));
                                SharedPreferencesUtil.getInstance().saveBoolean("realname_notify_state", false);
                            }
                        if (buttonIndex == 1)
                            if (callback != null) {
                                callback.onApplyRealnameDeclined();
                                Analytics.track(BeanFactory.createClick("165.37.0.1.16411"));
                            }
                    }
                }).show();
    }
}
