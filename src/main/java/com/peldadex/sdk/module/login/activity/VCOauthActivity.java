/*
 * Runs a two-step phone verification flow as dialogs over an empty, transparent activity. onCreate
 * opens the phone-number dialog. Its get-code button stores the number and opens the code dialog,
 * and cancelling that dialog reopens the phone dialog with the stored number. Closing the phone
 * dialog, confirming the code dialog, or a successful setOauthState from the presenter finishes
 * the activity, and every finish skips the transition animation.
 */
package com.peldadex.sdk.module.login.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.presenter.IOauthPresenter;
import com.peldadex.sdk.module.login.presenter.VCOauthPresenterCompl;
import com.peldadex.sdk.module.login.view.IOauthMobileView;
import com.peldadex.sdk.module.login.widget.BaseDialogView;

import org.json.JSONObject;

public class VCOauthActivity extends AppCompatActivity implements IOauthMobileView {
    private IOauthPresenter mPresenter;
    /**
     * Holds the last number passed to the get-code button, so the phone dialog can be pre-filled
     * when the user backs out of the code dialog.
     */
    private String tmpPhoneNum = "";

    /**
     * The code dialog listener is read only when the get-code button is clicked, by which point
     * the field declared below has been initialised.
     */
    private OnBindInputPnListener input_pn_listener = new OnBindInputPnListener() {

        @Override
        public void onCloseButtonClick() {
            Analytics.track(BeanFactory.createClick("165.69.0.1.10736"));
            VCOauthActivity.this.finish();
            mPresenter.closeOauth();
        }

        @Override
        public void onGetCodeButtonClick(String phoneNum) {
            // Stored before the code dialog opens so that onCancelPressed can restore it.
            tmpPhoneNum = phoneNum;
            Analytics.track(BeanFactory.createClick("165.69.0.1.10735"));
            DialogUtils.showInputVerifyCodeDialog(VCOauthActivity.this, phoneNum, intput_vc_dialog_listener);
            // A click event and then a view event are tracked around the code dialog being shown.
            Analytics.track(BeanFactory.createView("165.66.0.1.4401"));
        }
    };

    private final BaseDialogView.OnDialogClickListener intput_vc_dialog_listener = new BaseDialogView.OnDialogClickListener() {

        @Override
        public void onCancelPressed() {
            showInputPhoneNumDialog();
            Analytics.track(BeanFactory.createClick("165.66.0.1.4411"));
        }

        // Confirming only finishes the activity here; this listener makes no presenter call.
        @Override
        public void onOkPressed() {
            VCOauthActivity.this.finish();

        }

        @Override
        public void onDismiss() {

        }
    };

    private void showInputPhoneNumDialog() {
        DialogUtils.showInputPhoneNumDialog(this, tmpPhoneNum, input_pn_listener);
    }

    /**
     * Every finish path, including setOauthState, goes through here, so the activity always closes
     * with no exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(layout);
        mPresenter = new VCOauthPresenterCompl(this);
        // The first dialog opens after the presenter exists, so a close click can always reach
        // mPresenter.
        showInputPhoneNumDialog();
    }

    @Override
    public void setOauthState(boolean success, JSONObject result) {
        // A failed result leaves the dialogs open, so the user can retry.
        if (success) {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As in the one-tap screen, back skips the superclass, so the dialogs can only be left
        // through their buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int code) {
        // Uses the makeText overload that treats the int as a string resource id. A value that is
        // not a resource id throws Resources.NotFoundException.
        Toast.makeText(this, code, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setLoadingVisibility(int visibility) {

    }

    /**
     * Makes the window and its decor transparent and sizes it to wrap its content, centred, with a
     * dim amount of 0.6, so only the dialogs are visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.6f;
            window.setAttributes(params);
        }
    }
}
