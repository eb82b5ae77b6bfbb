/*
 * Non-cancelable confirmation dialog with two buttons. Each button logs a click event, calls the
 * matching OnLimitsListener method, then dismisses. onCreate sets the layout before initView looks
 * up the buttons, and show stretches a transparent window full-screen over a half dim.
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
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

public class LimitsDialog extends Dialog {

    /**
     * May be null; each click checks it before calling.
     */
    private final OnLimitsListener mListener;

    public interface OnLimitsListener {
        void onLimitsConfirm();
        void onLimitsCancel();
    }

    public LimitsDialog(Context context, OnLimitsListener listener) {
        super(context, ResouceUtils.getStyleId(context, "protection_dialog_style"));
        this.mListener = listener;
    }

    private void initView() {

        TextView btnLimitsCancel = (TextView) findViewById(R.id.tv_minor_limits_cancel);
        btnLimitsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.37.0.1.12443"));
                // The listener runs before dismiss, so any dialog it opens appears while this one
                // is still showing.
                if (mListener != null) mListener.onLimitsCancel();
                dismiss();
            }
        });

        TextView btnLimitsConfirm = (TextView) findViewById(R.id.tv_minor_limits_confirm);
        btnLimitsConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.37.0.1.12442"));
                if (mListener != null) mListener.onLimitsConfirm();
                dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_minor_limits_alert);
        setCancelable(false);

        // Must follow setContentView, since the button lookups read that layout.
        initView();
    }

    @Override
    public void show() {
        // Same window set-up as the other protection dialogs: transparent decor with no padding,
        // centered, full width and height, 50% dim.
        super.show();
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackgroundColor(Color.TRANSPARENT);

        window.setGravity(Gravity.CENTER);

        window.setDimAmount(0.5f);
        // Clearing this flag allows the input method to appear over the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
