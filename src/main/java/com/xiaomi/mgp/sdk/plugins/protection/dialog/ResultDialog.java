/*
 * Non-cancelable failure dialog that shows the submitted name and ID number and offers retry, help
 * and close actions through OnResultListener. Callers set both strings before show, since onCreate
 * copies them into the labels only once. Retry and close notify the listener and then dismiss;
 * help only notifies, so the dialog stays up.
 */
package com.xiaomi.mgp.sdk.plugins.protection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

public class ResultDialog extends Dialog {

    private final OnResultListener mListener;

    /**
     * Read only in initView, so changes made after the dialog is first created do not reach the
     * labels. If left unset, the label reads "姓名：null".
     */
    private String userName;
    private String credentialsNo;


    public interface OnResultListener {

        void onResultForRetry();

        void onResultForHelp();

        void onResultClose();
    }

    public ResultDialog(Context context, OnResultListener listener) {
        super(context, ResouceUtils.getStyleId(context, "protection_dialog_style"));
        this.mListener = listener;
    }

    private void initView() {

        TextView tvAuthUsername = (TextView) findViewById(R.id.tv_auth_user_name);
        tvAuthUsername.setText("姓名：" + userName);

        TextView tvAuthCredentialsNumber = (TextView) findViewById(R.id.tv_auth_credentials_number);
        tvAuthCredentialsNumber.setText("身份证：" + credentialsNo);


        TextView btnAuthRetry = (TextView) findViewById(R.id.tv_auth_failed_retry);
        btnAuthRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.37.0.1.12440"));
                if (mListener != null) mListener.onResultForRetry();
                dismiss();
            }
        });

        TextView tvAuthHelp = (TextView) findViewById(R.id.tv_auth_failed_help);
        tvAuthHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.37.0.1.12441"));
                // No dismiss here, unlike retry and close, so the user returns to this dialog
                // after the help page.
                if (mListener != null) mListener.onResultForHelp();
            }
        });


        ImageView ivAuthClose = (ImageView) findViewById(R.id.iv_auth_failed_close);
        ivAuthClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onResultClose();
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_realname_auth_failed);
        setCancelable(false);

        initView();
    }


    /**
     * Call before show; the value is copied into the label only when the dialog is created.
     */
    public void setUserName(String name) {
        this.userName = name;
    }

    public void setCredentialsNo(String token) {
        this.credentialsNo = token;
    }

    @Override
    public void show() {
        // The window settings follow super.show, with the same full-screen, transparent, half-dim
        // set-up as the other protection dialogs.
        super.show();

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackgroundColor(Color.TRANSPARENT);

        window.setGravity(Gravity.CENTER);

        window.setDimAmount(0.5f);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
