/*
 * Dialog built with the caller's theme resource that does not close when touched outside its
 * window.
 */
package com.peldadex.sdk.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * SDK对话框的基类：使用给定的主题（无标题、透明背景），点击外部不关闭
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
    }
}
