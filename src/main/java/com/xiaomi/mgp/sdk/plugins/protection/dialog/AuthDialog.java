/*
 * Non-cancelable real-name dialog that collects a name and an ID number and reports the outcome
 * through OnAuthListener. A submit click checks both fields locally, then routes by the age taken
 * from the ID number. Users aged 14 or older are posted directly. Younger users first confirm a
 * LimitsDialog, preceded by a guardian request when the config requires one. A response with a pi
 * counts as success. An empty pi, or failure code 5504, shows a PendingDialog that also ends in
 * onAuthSuccess. Any other failure shows a ResultDialog.
 */
package com.xiaomi.mgp.sdk.plugins.protection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyMinorCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameManager;
import com.xiaomi.mgp.sdk.plugins.protection.utils.ValidataeUtils;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthDialog extends Dialog {

    private final OnAuthListener mListener;
    private final MiGameUser mUserInfo;
    /**
     * True only when aut_type is 0; any other value selects the expired-info title, tip and icon.
     */
    private final boolean isNew;

    private EditText etRealname;
    private EditText etCredentialsNo;

    /**
     * onAuthSuccess also fires for pending results. On the 5504 pending path, isAdult comes from
     * the age on the entered ID number.
     */
    public interface OnAuthListener {
        void onAuthFailed();
        void onAuthSuccess(boolean isAdult);
        void onAuthClose();
    }

    public AuthDialog(Context context, int aut_type, MiGameUser userInfo, OnAuthListener listener) {
        super(context, ResouceUtils.getStyleId(context, "protection_dialog_style"));

        this.mUserInfo = userInfo;
        this.mListener = listener;
        this.isNew = aut_type == 0;
    }

    /**
     * Must run after setContentView in onCreate, since every findViewById here reads the inflated
     * layout.
     */
    private void initView() {
        setCancelable(false);

        TextView tvAuthTitle = (TextView) findViewById(R.id.tv_auth_title);
        TextView tvAuthExpiredTips = (TextView) findViewById(R.id.tv_auth_expired_tips);
        ImageView ivAuthIcon = (ImageView) findViewById(R.id.iv_auth_icon);
        etRealname = (EditText) findViewById(R.id.et_user_name);
        etCredentialsNo = (EditText) findViewById(R.id.et_credentials_no);

        if (!isNew) {
            tvAuthTitle.setText("您的实名信息已过期");
            tvAuthExpiredTips.setText("需重新更新，否则无法继续游戏");
            tvAuthExpiredTips.setVisibility(View.VISIBLE);
            ivAuthIcon.setImageResource(R.drawable.icon_auth_expired);
        } else {
            tvAuthTitle.setText("根据国家规定,玩家需实名注册才能正常进行游戏");
            tvAuthExpiredTips.setVisibility(View.GONE);
            ivAuthIcon.setImageResource(R.drawable.icon_auth_credentials);
        }

        TextView btnAuthSubmit = (TextView) findViewById(R.id.btn_auth_submit);
        btnAuthSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首次认证与重新认证分别埋点
                if (isNew) {
                    // The same event id is sent with 1 for a first-time check and 2 for a
                    // re-check.
                    Analytics.track(BeanFactory.createClick("165.37.0.1.2519", 1));
                } else {
                    Analytics.track(BeanFactory.createClick("165.37.0.1.2519", 2));
                }
                validateAuthInput();
            }
        });

        TextView tvAuthForRules = (TextView) findViewById(R.id.tv_auth_for_rules);
        tvAuthForRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createExpose("165.71.0.1.12436"));
                Analytics.track(BeanFactory.createClick("165.37.0.1.12543"));
                // Both links open their pages with the SDK-wide context rather than the dialog's
                // own context.
                RealnameManager.getInstance().openRealnameNoticePage(MiGameSdk.getInstance().getContext());
            }
        });

        TextView tvAuthForHelp = (TextView) findViewById(R.id.tv_auth_for_help);
        tvAuthForHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createExpose("165.37.0.1.12437"));
                Analytics.track(BeanFactory.createClick("165.37.0.1.2522"));

                RealnameManager.getInstance().openRealnameGuardPage(MiGameSdk.getInstance().getContext());
            }
        });

        ImageView ivAuthClose = (ImageView) findViewById(R.id.iv_auth_close);
        ivAuthClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close notifies the listener before dismissing. The listener is null-checked here
                // and at every other call.
                if (mListener != null) mListener.onAuthClose();
                dismiss();
            }
        });


    }

    /**
     * Reached only for users under 14. Confirming submits the entered values, while cancelling
     * only shows a toast and leaves this dialog open for edits.
     */
    private void showAuthDialog(String userName, String credentialsNO) {
        Analytics.track(BeanFactory.createExpose("165.70.0.1.12435"));
        LimitsDialog minorLimistDialog = new LimitsDialog(getContext(), new LimitsDialog.OnLimitsListener() {
            @Override
            public void onLimitsConfirm() {
                submitAuthInput(userName, credentialsNO);
            }

            @Override
            public void onLimitsCancel() {
                // 关闭在此处理
                Toast.makeText(getContext(), "请重新填写实名制信息", Toast.LENGTH_SHORT).show();
            }
        });
        minorLimistDialog.show();
    }

    /**
     * The second parameter carries the ID number, sent as idNumber; type is fixed at 1 and the
     * phone number is empty.
     */
    private void submitAuthInput(String userName, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", mUserInfo.getAppId());
            json.put("userId", mUserInfo.getUserId());
            json.put("token", mUserInfo.getToken());
            json.put("type", 1);
            json.put("realname", userName);
            json.put("idNumber", token);
            json.put("phoneNnumber", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(json);

        HttpSender.sendSynPost(UrlPath.getInstance().realnameAuthUrl(), json, new HttpListener() {

            @Override
            public void onSuccess(int respCode, JSONObject dataJson, String respDesc) {

                // This dialog closes before any result UI, so a successful response never leaves
                // it open.
                dismiss();
                boolean isAdult = dataJson.optBoolean("adult");
                String pi = dataJson.optString("pi");
                // The pi is stored even when empty, replacing any earlier saved value.
                SharedPreferencesUtil.getInstance().saveString("realname_pi", pi);
                // Example: an empty pi with adult true shows the pending dialog, which calls
                // onAuthSuccess(true) on confirm; a non-empty pi calls it at once.
                if (!TextUtils.isEmpty(pi)) {
                    // 1. 认证成功，验证完成
                    if (mListener != null) mListener.onAuthSuccess(isAdult);
                    Toast.makeText(getContext(), "实名制认证成功", Toast.LENGTH_SHORT).show();
                } else {
                    // 2. 实名认证中,也认为验证成功,允许登录
                    Analytics.track(BeanFactory.createExpose("165.37.0.1.12539"));
                    PendingDialog dialog = new PendingDialog(getContext(), new PendingDialog.OnPendingListener() {
                        @Override
                        public void onPendingConfirm() {
                            if (mListener != null) mListener.onAuthSuccess(isAdult);
                            Toast.makeText(getContext(), "实名制认证中(0)", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFailed(int respCode, String respDesc) {

                // 3. 实名认证完成,如果失败则弹窗提示错误,成功/认证中认为验证成功,允许登录
                if (respCode == 5504) {
                    dismiss();

                    Analytics.track(BeanFactory.createExpose("165.37.0.1.12539"));
                    // 5504 表示实名认证中,也认为验证成功,允许登录
                    PendingDialog dialog = new PendingDialog(getContext(), new PendingDialog.OnPendingListener() {
                        @Override
                        public void onPendingConfirm() {
                            // Adulthood is worked out locally here. Example: an ID number giving
                            // age 17 at the config manager's current time yields false, and 18
                            // yields true.
                            if (mListener != null) mListener.onAuthSuccess(ValidataeUtils.getAgeByCard(token,
                                    new Date(CnConfigsManager.getInstance().getCurrentTime())) >= 18);
                            Toast.makeText(getContext(), "实名制认证中(5504)", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.show();
                } else {
                    // Retry and close only show toasts; help opens the guard page and leaves the
                    // ResultDialog open.
                    ResultDialog dialog = new ResultDialog(getContext(), new ResultDialog.OnResultListener() {

                        @Override
                        public void onResultForRetry() {
                            Log.d("MiGameSDK", "ResultDialog click retry");
                            Toast.makeText(getContext(), "请重新填写实名制信息", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResultForHelp() {
                            Log.d("MiGameSDK", "ResultDialog click ForHelp");
                            RealnameManager.getInstance().openRealnameGuardPage(MiGameSdk.getInstance().getContext());
                        }

                        @Override
                        public void onResultClose() {
                            Log.d("MiGameSDK", "ResultDialog click close");
                            Toast.makeText(getContext(), "认证失败:" + respDesc, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Both setters must run before show, because ResultDialog copies them into its
                    // labels in onCreate.
                    dialog.setUserName(userName);
                    // 显示所有数字
                    dialog.setCredentialsNo(token);
                    dialog.show();
                }
            }
        });

    }


    private void validateAuthInput() {
        final String userName = etRealname.getText().toString();
        if (TextUtils.isEmpty(userName) || !ValidataeUtils.checkUserName(userName)) {
            Toast.makeText(getContext(), "请检查姓名输入是否正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // The ID number is read only after the name passes, so at most one error toast appears per
        // click.
        final String credentialsNO = etCredentialsNo.getText().toString();
        if (TextUtils.isEmpty(userName) || !ValidataeUtils.checkCredentialsNo(credentialsNO)) {
            Toast.makeText(getContext(), "请检查身份证号输入是否正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // Age is measured against the config manager's time rather than a clock read here.
        long currentTime = CnConfigsManager.getInstance().getCurrentTime();
        // Example: age 14 or more submits at once. Age 13 goes to LimitsDialog, first through the
        // guardian request when isMinorGuardianNeeded is true.
        if (ValidataeUtils.getAgeByCard(credentialsNO, new Date(currentTime)) >= 14) {
            submitAuthInput(userName, credentialsNO);
        } else if (!CnConfigsManager.getInstance().isMinorGuardianNeeded()) {
            showAuthDialog(userName, credentialsNO);
        } else {
            SDKApplyUtils.applyMinorGuardian(getContext(), new OnApplyMinorCallback() {
                @Override
                public void onApplyMinorDeclined() {
                    // Declining only logs; nothing is submitted and the auth dialog stays open.
                    Log.e("MiGameSDK", "AuthDialog callback onApplyMinorDeclined");
                }

                @Override
                public void onApplyMinorAccepted() {
                    showAuthDialog(userName, credentialsNO);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_realname_auth);
        setCancelable(false);

        // initView depends on the layout set just above.
        initView();
    }


    @Override
    public void show() {
        // The window settings follow super.show. They give a transparent, padding-free,
        // full-screen decor over a 50% dim, so only the layout's own content is drawn.
        super.show();

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackgroundColor(Color.TRANSPARENT);

        window.setGravity(Gravity.CENTER);

        window.setDimAmount(0.5f);
        // Clearing this flag lets the soft keyboard show for the two EditText fields.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
