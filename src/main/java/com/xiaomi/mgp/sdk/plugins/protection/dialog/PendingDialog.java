/*
 * Modal notice dialog: onCreate builds it from the pending layout and wires its confirm button,
 * and show then stretches the window over the whole screen with a transparent background and half
 * dimming behind it.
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

import com.xiaomi.mgp.sdk.R;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

/**
 * 实名信息已提交、认证中的提示,确认后关闭
 */
public class PendingDialog extends Dialog {

    private final OnPendingListener mListener;

    public interface OnPendingListener {
        void onPendingConfirm();
    }

    public PendingDialog(Context context, OnPendingListener listener) {
        // The theme is found by name at runtime through ResouceUtils.
        super(context, ResouceUtils.getStyleId(context, "protection_dialog_style"));
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_realname_pending);
        // Back presses and outside taps cannot close it; only the confirm button does.
        setCancelable(false);
        findViewById(R.id.tv_pending_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and the null check allows constructing the
                // dialog without one.
                if (mListener != null) mListener.onPendingConfirm();
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Window settings follow super.show() so they apply after onCreate has set the content.
        super.show();
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Clearing the decor padding and background lets the layout reach the screen edges instead
        // of sitting in the theme's framed window.
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
