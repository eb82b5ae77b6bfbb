/*
 * Password-change screen for the account saved by the last login. Submit checks that all three
 * password fields pass RegexHelper's format rule and that the two new entries match. It then sends
 * uid, token and MD5 hashes of the old and new passwords to ModifyPresenter, whose answer arrives
 * in onModifySuccess or onModifyFailed. uid, token and account come from the StoreUtils keys
 * PFLoginActivity writes on success. Unlike login, closing this screen only shows a toast and
 * reports nothing through PlatformSdk.
 */
package com.xiaomi.mgp.sdk.platformsdk.activity;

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
import com.xiaomi.mgp.sdk.platformsdk.presenter.ModifyPresenter;
import com.peldadex.sdk.utils.StoreUtils;
import com.xiaomi.mgp.sdk.platformsdk.utils.RegexHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.platformsdk.view.IModifyView;

import org.json.JSONException;
import org.json.JSONObject;

public class PFModifyActivity extends BaseActivity<ModifyPresenter> implements IModifyView, View.OnFocusChangeListener {
    private TextView mTxAccount;
    private EditText mEtPasswordOld, mEtPasswordNew, mEtPasswordAgain;
    private Button mBtnSubmit;

    private ImageView mImgClose;

    /**
     * ac is the saved login account, shown in the header and passed to the presenter;
     * pf_login_ac_hint is the display name saved at login, written back as the account on success.
     */
    String ac, pf_login_ac_hint;

    /**
     * Blocks a second submit while a request is pending; cleared by onModifyFailed,
     * onModifySuccess or closing.
     */
    private boolean isLoading = false;

    private void submitModifyData() {
        if (isLoading) {
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_modify_loading"));
            return;
        }

        // All three fields use the same rule selector 1 and the registration password-format
        // message, so a failing field gives the same toast whichever one it is.
        if (!RegexHelper.validateInput(mEtPasswordOld.getText().toString(), 1)) {
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error"));
            return;
        }

        if (!RegexHelper.validateInput(mEtPasswordNew.getText().toString(), 1)) {
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error"));
            return;
        }

        if (!RegexHelper.validateInput(mEtPasswordAgain.getText().toString(), 1)) {
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error"));
            return;
        }

        // Compared as raw text only after the format checks, so a mismatch is reported only once
        // both entries are well formed.
        if (!mEtPasswordNew.getText().toString().equals(mEtPasswordAgain.getText().toString())) {
            showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_modify_twice_pwd_error"));
            return;
        }

        isLoading = true;
        String pw_old = mEtPasswordOld.getText().toString();
        String newPwd = mEtPasswordNew.getText().toString();
        // Token and uid are read from storage at submit time, so they reflect whatever the latest
        // login saved.
        String token = StoreUtils.getString(PlatformSdk.getInstance().getContext(), "pf_login_s_token");
        String uid = StoreUtils.getString(PlatformSdk.getInstance().getContext(), "pf_login_uid");

        JSONObject reqData = new JSONObject();
        try {
            reqData.put("uid", uid);
            reqData.put("oldPwd", SignUtils.md5(pw_old));
            reqData.put("newPwd", SignUtils.md5(newPwd));
            reqData.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Besides the hashed request, the presenter also gets the plain new password and the saved
        // account.
        mPresenter.submitModifyData(reqData, newPwd, ac);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.pf_activity_platform_modify"));

        // Read before the views are bound because the header text below is built from it; an empty
        // stored account shows the label with nothing after the colon.
        ac = StoreUtils.getString(PlatformSdk.getInstance().getContext(), "pf_login_ac");
        pf_login_ac_hint = StoreUtils.getString(PlatformSdk.getInstance().getContext(), "pf_login_ac_hint");
        String text = ResourceHelper.getString(this, "pf_login_text_account") + "：" + ac;

        mTxAccount = findViewById(R.id.pf_modify_text_account);
        mTxAccount.setText(text);

        mEtPasswordOld = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_modify_edit_old_password"));
        // This activity is the focus listener for all three password fields; onFocusChange tells
        // them apart by view id.
        mEtPasswordOld.setOnFocusChangeListener(this);
        mEtPasswordNew = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_modify_edit_new_password"));
        mEtPasswordNew.setOnFocusChangeListener(this);
        mEtPasswordAgain = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_modify_edit_again_password"));
        mEtPasswordAgain.setOnFocusChangeListener(this);

        mBtnSubmit = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_modify_btn_submit"));

        mImgClose = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_modify_img_close"));
        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closing resets isLoading and shows a cancel toast, but sends no result through
                // PlatformSdk.
                isLoading = false;
                showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_login_text_cancel"));
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitModifyData();
            }
        });

        mPresenter = new ModifyPresenter(this, this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks run only when a field loses focus, and an empty field is skipped so tabbing
        // through does not show a toast; isLoading is never touched here, so a pending submit is
        // unaffected.
        if (v.getId() == R.id.pf_modify_edit_old_password) {
            if (!hasFocus) {

                if ("".equals(mEtPasswordOld.getText().toString())) {
                    return;
                }

                if (!RegexHelper.validateInput(mEtPasswordOld.getText().toString(), 1)) {
                    showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error"));
                }
            }
        }
        if (v.getId() == R.id.pf_modify_edit_new_password) {
            if (!hasFocus) {

                if ("".equals(mEtPasswordNew.getText().toString())) {
                    return;
                }

                if (!RegexHelper.validateInput(mEtPasswordNew.getText().toString(), 1)) {
                    showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error"));
                }
            }
        }
        if (v.getId() == R.id.pf_modify_edit_again_password) {
            if (!hasFocus) {

                if ("".equals(mEtPasswordAgain.getText().toString())) {
                    return;
                }

                if (!RegexHelper.validateInput(mEtPasswordAgain.getText().toString(), 1)) {
                    showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_password_format_error"));
                }
            }
        }
    }

    @Override
    public void onModifyFailed(String msg) {
        isLoading = false;
        showToast(msg);
    }

    @Override
    public void onModifySuccess(String newMd5Pwd, String pwd, String uid) {
        // The saved account is replaced by the display name stored at login, so the next login
        // screen prefills that name; the stored password entry is cleared.
        StoreUtils.putString(PlatformSdk.getInstance().getContext(), "pf_login_ac", pf_login_ac_hint);
        StoreUtils.putString(PlatformSdk.getInstance().getContext(), "pf_login_pw", "");
        isLoading = false;
        showToast(ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_modify_success"));
        finish();
    }
}
