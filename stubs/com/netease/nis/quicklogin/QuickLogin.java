// Stand-in for the NetEase quick-login SDK (com.netease.nis.quicklogin), which no registry serves.
// No carrier is asked: the device's number is `phoneNumber` (a setting). With a business id the
// prefetch answers it masked, and onePass shows a plain authorisation dialog built from the
// UnifyUiConfig (number, login button, agreement box and the caller's custom views); its login button
// answers a fresh access code for the number once the agreement is ticked, kept in `issued` (access
// code -> number) for the game's server to exchange once.
package com.netease.nis.quicklogin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class QuickLogin {
    private static QuickLogin sInstance;
    /** This device's phone number. */
    public static String phoneNumber = "13800000000";
    /** The access codes given out and not yet exchanged, with the number each was given for. */
    public static final Map<String, String> issued = new ConcurrentHashMap<>();
    private final Context context;
    private final String businessId;
    private UnifyUiConfig config;
    private String ydToken;
    private String maskNumber;
    private Dialog page;

    private QuickLogin(Context context, String businessId) {
        this.context = context;
        this.businessId = businessId;
    }

    public static QuickLogin getInstance(Context context, String businessId) {
        sInstance = new QuickLogin(context, businessId);
        return sInstance;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        this.config = config;
    }

    /**
     * The listener is answered on the calling thread before this returns, with a new random token
     * each call, whereas the SDK answers later from its own network request.
     */
    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        ydToken = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(businessId)) {
            maskNumber = null;
            listener.onGetMobileNumberError(ydToken, "businessId is empty");
        } else {
            maskNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
            listener.onGetMobileNumberSuccess(ydToken, maskNumber);
        }
    }

    public void onePass(final QuickLoginTokenListener listener) {
        if (maskNumber == null) {
            listener.onGetTokenError(ydToken, "no prefetched number");
            return;
        }
        // The page is always a Dialog sized from setDialogMode, even when dialog mode was never
        // set, where the SDK shows a full-screen authorisation activity.
        final Dialog dialog = new Dialog(context);
        RelativeLayout root = new RelativeLayout(context);
        root.setBackground(config.background);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(body, bodyParams);

        TextView number = new TextView(context);
        number.setText(maskNumber);
        number.setTextColor(config.maskNumberColor);
        body.addView(number);
        final CheckBox privacy = new CheckBox(context);
        // Only the configured start text and one fixed agreement title appear; the configured end
        // text and the carrier's agreement, which the SDK shows, are left out.
        privacy.setText(config.privacyTextStart + "《服务协议》");
        privacy.setChecked(config.privacyState);
        Button login = new Button(context);
        login.setText(config.loginBtnText);
        login.setTextColor(config.loginBtnTextColor);
        if (config.loginBtnBackgroundRes != 0) {
            login.setBackgroundResource(config.loginBtnBackgroundRes);
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacy.isChecked()) {
                    Toast.makeText(context, "请勾选同意服务协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                String accessCode = UUID.randomUUID().toString();
                issued.put(accessCode, phoneNumber);
                listener.onGetTokenSuccess(ydToken, accessCode);
            }
        });
        body.addView(login);
        body.addView(privacy);

        for (int i = 0; i < config.customViews.size(); i++) {
            final View view = config.customViews.get(i);
            final com.netease.nis.quicklogin.utils.LoginUiHelper.CustomViewListener l = config.customListeners.get(i);
            if (l != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        l.onClick(context, v);
                    }
                });
            }
            root.addView(view);
        }
        dialog.setContentView(root, new ViewGroup.LayoutParams(dp(config.widthDp), dp(config.heightDp)));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancelGetToken();
            }
        });
        page = dialog;
        dialog.show();
    }

    public void quitActivity() {
        if (page != null && page.isShowing()) {
            page.dismiss();
        }
        page = null;
    }

    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
