/*
 * Login screen for the platform account. Confirm validates both fields, builds a JSON request with
 * the password MD5-hashed and hands it to LoginPresenter, which answers through onLoginSuccess or
 * onLoginFailed. Success saves account, uid, both tokens and display name in StoreUtils, where
 * PFModifyActivity later reads them, then reports state 5 through PlatformSdk; close and cancel
 * report state 9. The register link opens PFRegisterActivity for a result and copies the returned
 * credentials into the fields.
 */
package com.xiaomi.mgp.sdk.platformsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;
import com.xiaomi.mgp.sdk.platformsdk.presenter.LoginPresenter;
import com.peldadex.sdk.utils.StoreUtils;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.platformsdk.view.ILoginView;

import org.json.JSONException;
import org.json.JSONObject;

public class PFLoginActivity extends BaseActivity<LoginPresenter> implements ILoginView {
    private EditText etAccount, etPassword;
    private TextView txRegister;
    private Button btnCancel, btnConfirm;

    /**
     * Set when a request is submitted and cleared by either presenter callback, so repeated taps
     * while a request is pending only show a toast.
     */
    private boolean isLoading = false;

    private ImageView imgClose;

    /**
     * Ties the register launch in onCreate to the branch in onActivityResult.
     */
    public static final int REQUEST_CODE = 21012;

    private void validateInputs() {
        if (isLoading) {
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_login_loading"));
            return;
        }

        // Only an exactly empty string fails; whitespace-only input passes and is sent as is.
        if ("".equals(etAccount.getText().toString())) {
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_login_account_error"));
            return;
        }

        if ("".equals(etPassword.getText().toString())) {
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_login_password_error"));
            return;
        }

        isLoading = true;

        String userName = etAccount.getText().toString();
        String password = etPassword.getText().toString();

        JSONObject reqData = new JSONObject();
        try {
            reqData.put("name", userName);
            // Only the MD5 of the password goes into the request; isSaveSt is always 1.
            reqData.put("pwd", SignUtils.md5(password));
            reqData.put("isSaveSt", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The flag was set before this call and stays set until one of the presenter callbacks
        // runs.
        mPresenter.submitLoginData(reqData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to the register request changes the fields; the returned
        // password goes into the field and is hashed like typed input on the next submit.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String account = data.getStringExtra("REGESTER_EXTRA_RETURN_ACCOUNT");
                String password = data.getStringExtra("REGESTER_EXTRA_RETURN_PWD");

                //填充账号密码
                etAccount.setText(account);
                etPassword.setText(password);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.pf_activity_platform_login"));

        etAccount = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_login_edit_account"));
        etPassword = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_login_edit_password"));
        txRegister = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_login_text_register"));
        btnCancel = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_login_btn_cancel"));
        btnConfirm = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_login_btn_confirm"));
        imgClose = findViewById(R.id.pf_login_img_close);
        // Close and cancel both finish first, then report state 9 with null uid, tokens and name,
        // so the game learns the screen was dismissed.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                PlatformSdk.getInstance().onLoginResult(9, null, null, null, null);
            }
        });
        txRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PFLoginActivity.this, PFRegisterActivity.class);
                intent.putExtra("type", "register");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Started for a result with REQUEST_CODE so onActivityResult can prefill the new
                // account.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                PlatformSdk.getInstance().onLoginResult(9, null, null, null, null);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputs();
            }
        });

        // Created before any click can run, so mPresenter is non-null when validateInputs uses it.
        mPresenter = new LoginPresenter(this, this);

        String account = StoreUtils.getString(PlatformSdk.getInstance().getContext(), "pf_login_ac");
        // Prefills the account saved by the last successful login; an empty stored value leaves
        // the field blank.
        if (!account.equals("")) {
            etAccount.setText(account);
        }
    }

    @Override
    public void onLoginFailed(String msg) {
        isLoading = false;
        showToast(msg);
    }

    //保存至PreferencesUtils 账号 uid token
    @Override
    public void onLoginSuccess(String sToken, String pToken, String uid, String name) {
        isLoading = false;
        // finish only schedules closing, so the field is still readable for the store writes
        // below; the game is notified last, after all values are saved.
        finish();
        StoreUtils.putString(PlatformSdk.getInstance().getContext(), "pf_login_ac", etAccount.getText().toString());
        StoreUtils.putString(PlatformSdk.getInstance().getContext(), "pf_login_uid", uid);
        StoreUtils.putString(PlatformSdk.getInstance().getContext(), "pf_login_p_token", pToken);
        StoreUtils.putString(PlatformSdk.getInstance().getContext(), "pf_login_s_token", sToken);
        // The display name is kept under the hint key; PFModifyActivity writes it back as the
        // saved account after a password change.
        StoreUtils.putString(PlatformSdk.getInstance().getContext(), "pf_login_ac_hint", name);
        PlatformSdk.getInstance().onLoginResult(5, uid, sToken, pToken, name);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the window while paused and showing it on resume keeps it out of view while
        // another activity, such as registration, covers it.
        setVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setVisible(true);
    }
}
