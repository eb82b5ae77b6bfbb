/*
 * Shows a full-screen registration form with account, password and repeat-password fields and
 * drives a two-step sign-up through RegisterPresenter. Confirm runs local format checks, then asks
 * the presenter whether the account name is available. The presenter answers through
 * onCheckUserAccountCompleted, which sends the name and an MD5 of the password for registration.
 * The result comes back through onRegisterSuccess or onRegisterFailed, and the isLoading flag set
 * in between turns repeated confirms into a wait tip. Closing or cancelling reports a cancel
 * result to PlatformSdk, while success returns the account and password to the caller as result
 * extras.
 */
package com.xiaomi.mgp.sdk.platformsdk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;
import com.xiaomi.mgp.sdk.platformsdk.presenter.RegisterPresenter;
import com.xiaomi.mgp.sdk.platformsdk.utils.RegexHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.platformsdk.view.IRegisterView;

import org.json.JSONException;
import org.json.JSONObject;

public class PFRegisterActivity extends BaseActivity<RegisterPresenter> implements IRegisterView, View.OnFocusChangeListener {

    /**
     * Extra keys under which onRegisterSuccess puts the registered account and password in the
     * result intent, for the starting activity to read after RESULT_OK.
     */
    public static final String REGESTER_EXTRA_RETURN_ACCOUNT = "REGESTER_EXTRA_RETURN_ACCOUNT";
    public static final String REGESTER_EXTRA_RETURN_PWD = "REGESTER_EXTRA_RETURN_PWD";

    private EditText etAccount, etPassword, etAgainPassword;
    private Button btnCancel, btnConfirm;
    private ImageView imgClose;
    /**
     * Set in onCheckUserAccountCompleted when registration is submitted and cleared by
     * onRegisterSuccess or onRegisterFailed; while it is true, submitRegisterData only shows the
     * loading tip.
     */
    private boolean isLoading = false;


    /**
     * The window feature is requested before any content view is set, because Android rejects
     * feature requests after setContentView. Layout and view ids are resolved by name at runtime
     * through ResourceHelper, and a name that does not resolve gives id 0.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 移除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 全屏
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResourceHelper.getIdentifier(this, "R.layout.pf_activity_platform_register"));

        etAccount = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_register_edit_account"));
        etAccount.setOnFocusChangeListener(this);

        // Both password fields get the same input type and the shared focus listener, so each is
        // format-checked when it loses focus.
        etPassword = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_register_edit_password"));
        etPassword.setInputType(129);
        etPassword.setOnFocusChangeListener(this);

        etAgainPassword = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_register_edit_again_password"));
        etAgainPassword.setInputType(129);
        etAgainPassword.setOnFocusChangeListener(this);

        btnCancel = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_register_btn_cancel"));
        btnConfirm = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_register_btn_confirm"));

        imgClose = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_register_img_close"));
        // Close and cancel behave the same: the screen finishes without setting a result, and
        // PlatformSdk is told directly with the cancel code and the localized cancel text.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                PlatformSdk.getInstance().onRegisterResult(9, ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_login_text_cancel"));
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                PlatformSdk.getInstance().onRegisterResult(9, ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_login_text_cancel"));
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegisterData();
            }
        });

        // setOnScrollChangeListener exists only from API 23, hence the version check; the listener
        // just logs the new vertical offset, which is the second int.
        ScrollView scrollView = findViewById(R.id.scv_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    Log.e("MiGameSDK", "scroll ->" + i1);
                }
            });
        }


        // The presenter is created after all views are bound, and confirm clicks rely on it
        // already being set.
        mPresenter = new RegisterPresenter(this, this);
    }

    /**
     * 提交注册数据
     */
    private void submitRegisterData() {

        // Clearing focus fires onFocusChange for whichever field held focus, so that field's
        // on-blur check runs before the full validation below.
        etAccount.clearFocus();
        etPassword.clearFocus();
        etAgainPassword.clearFocus();
        String password = null;
        String passwordAgain = null;

        String loading = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_loading");
        // A registration already in flight blocks a second submission, and only the loading tip is
        // shown.
        if (isLoading) {
            showToast(loading);
            return;
        }

        // Checks run in the order account, password, repeat password, match, and the first failure
        // shows its tip and stops. For example, account "abc" stops here even if the passwords
        // differ.
        String account = etAccount.getText().toString();
        //检测账号格式是否正确
        boolean isValid = RegexHelper.validateInput(account, RegexHelper.INPUT_ACCOUNT);
        if (!isValid) {
            String wrongTips = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_account_format_error");
            showToast(wrongTips);
            return;
        }

        password = etPassword.getText().toString();
        isValid = RegexHelper.validateInput(password, RegexHelper.INPUT_PASSWORD);
        if (!isValid) {
            String wrongTips = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error");
            showToast(wrongTips);
            return;
        }

        passwordAgain = etAgainPassword.getText().toString();
        isValid = RegexHelper.validateInput(passwordAgain, RegexHelper.INPUT_PASSWORD);
        if (!isValid) {
            String wrongTips = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error");
            showToast(wrongTips);
            return;
        }

        // Both passwords have already passed the format check, so this step catches only a
        // mismatch such as "abc1234" vs "abc1235".
        if (!password.equals(passwordAgain)) {
            String wrongTips = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_match_error");
            showToast(wrongTips);
            return;
        }

        // Local checks have passed, and the flow continues asynchronously in
        // onCheckUserAccountCompleted once the presenter answers.
        checkUserAccount();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Callback from the presenter's availability check. When the name is not usable, the second
     * argument is shown as the toast text. Otherwise the fields are read again, the password is
     * hashed for the request, and the plain password is passed to the presenter as a separate
     * argument.
     */
    @Override
    public void onCheckUserAccountCompleted(boolean canUse, String account) {

        if (!canUse) {
            showToast(account);

        } else {
            // Set before the request goes out, so further confirm taps are blocked until a success
            // or failure callback clears it.
            isLoading = true;
            String accountReal = etAccount.getText().toString();
            String passwordReal = etPassword.getText().toString();

            JSONObject params = new JSONObject();
            try {
                params.put("name", accountReal);
                // Only the hex MD5 of the password goes into the request fields; if a put fails,
                // the error is printed and the request is still sent with whatever was added.
                params.put("pwd", SignUtils.md5(passwordReal));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPresenter.submitRegisterData(params, passwordReal);


        }
    }


    /**
     * 检测用户输入的账号是否可用
     */
    private void checkUserAccount() {

        // Sends only the account name, and the presenter's answer arrives in
        // onCheckUserAccountCompleted.
        String account = etAccount.getText().toString();
        JSONObject params = new JSONObject();
        try {
            params.put("name", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPresenter.checkUserAccount(params);

    }


    /**
     * Validates a field when it loses focus and skips empty fields, so leaving a blank field shows
     * no tip. The early return in one branch cannot hide another branch, because the id matches
     * only one of them.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.pf_register_edit_account) {
            if (!hasFocus) {
                if ("".equals(etAccount.getText().toString())) {
                    return;
                }
                boolean isValid = RegexHelper.validateInput(etAccount.getText().toString(), RegexHelper.INPUT_ACCOUNT);
                if (!isValid) {
                    String wrongTips = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_account_format_error");
                    showToast(wrongTips);
                }
            }
        }

        if (v.getId() == R.id.pf_register_edit_password) {
            if (!hasFocus) {
                if ("".equals(etPassword.getText().toString())) {
                    return;
                }
                boolean isValid = RegexHelper.validateInput(etPassword.getText().toString(), RegexHelper.INPUT_PASSWORD);
                if (!isValid) {
                    String wrongTips = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error");

                    showToast(wrongTips);
                }
            }
        }

        // The repeat field is only format-checked here, and its match against the first password
        // is checked in submitRegisterData.
        if (v.getId() == R.id.pf_register_edit_again_password) {


            if (!hasFocus) {
                if ("".equals(etAgainPassword.getText().toString())) {
                    return;
                }
                boolean isValid = RegexHelper.validateInput(etAgainPassword.getText().toString(), RegexHelper.INPUT_PASSWORD);
                if (!isValid) {
                    String wrongTips = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error");
                    showToast(wrongTips);
                }
            }
        }


    }

    /**
     * Clears the loading flag so the user can submit again, then shows the presenter's message.
     */
    @Override
    public void onRegisterFailed(String message) {
        isLoading = false;
        showToast(message);
    }

    /**
     * Clears the loading flag, shows the success tip, and returns the given account and password
     * to the starting activity with RESULT_OK before finishing.
     */
    @Override
    public void onRegisterSuccess(String userName, String pwd, String message) {
        isLoading = false;
        String tips = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_success");
        showToast(tips);

        Intent it = new Intent();
        it.putExtra(REGESTER_EXTRA_RETURN_ACCOUNT, userName);
        it.putExtra(REGESTER_EXTRA_RETURN_PWD, pwd);
        setResult(RESULT_OK, it);

        finish();
    }

}
