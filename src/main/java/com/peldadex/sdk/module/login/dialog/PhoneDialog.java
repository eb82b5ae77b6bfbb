/*
 * onCreate runs during the first show, before the caller's setContentView takes effect. It makes
 * the window background transparent and clears the two flags that would otherwise stop the dialog
 * from taking focus and showing the input method. A null window skips both changes.
 */
package com.peldadex.sdk.module.login.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 承载整块自定义 View 的弹框：show() 之后 setContentView(view)。
 * 窗口透明、无边框，点击外部不关闭，且允许弹出输入法。
 */
public class PhoneDialog extends AlertDialog {

    public PhoneDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // AlertDialog 没有输入框时会屏蔽输入法，这里的内容有输入框
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }
}
