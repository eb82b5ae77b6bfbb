/*
 * Builds and shows the phone-number and verify-code dialogs used by the login and binding flows.
 * Each show method first passes the context through checkContext and returns early (or returns
 * null) when it is unusable. It then creates the matching content view, hands it the phone number
 * and listener, wraps it in a cancelable PhoneDialog and links the view back to that dialog. The
 * dialog is shown and only then given the view as content. The methods differ only in the view
 * class, an optional title, and whether they return the view, the dialog or nothing.
 */
package com.peldadex.sdk.module.login.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.VcInputCodeView;
import com.peldadex.sdk.module.login.widget.bind.BindInputPNView;
import com.peldadex.sdk.module.login.widget.bind.BindInputVCView;
import com.peldadex.sdk.module.login.widget.bind.BindVerifyPNView;

public class DialogUtils {

    /**
     * context 判空，Activity 已结束或已销毁时也视为不可用
     */
    public static boolean checkContext(Context context) {
        // Starts as usable and only the checks below can clear it, so any non-null context that is
        // not an Activity, such as an application context, passes.
        boolean result = true;
        if (context == null) {
            result = false;
        } else {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    result = false;
                } else {
                    // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older
                    // devices only isFinishing decides.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && ((Activity) context).isDestroyed()) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 绑定信息输入手机号码弹框
     *
     * @param context         上下文
     * @param phoneNum        电话号码
     * @param onDialogListener 点击事件监听
     */
    public static void showBindInputPhoneNumDialog(Context context, String phoneNum, OnBindInputPnListener onDialogListener) {
        // Returns silently, so the listener is never called when the context is null, finishing or
        // destroyed.
        if (!checkContext(context)) return;
        BindInputPNView dialogView = new BindInputPNView(context);
        dialogView.setPhoneNum(phoneNum);
        dialogView.setOnBindInputPnListener(onDialogListener);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        // The view gets a reference to its dialog before the dialog is shown.
        dialogView.setDialog(dialog);
        dialog.show();
        // The content is attached after show(), so the dialog's window already exists when the
        // view is added; the same order is used in every method here.
        dialog.setContentView(dialogView);
    }

    /**
     * 绑定信息输入验证码弹框
     *
     * @param context         上下文
     * @param phoneNum        电话号码
     * @param onDialogListener 输入验证码监听
     */
    public static BindInputVCView showBindInputVerifyCodeDialog(Context context, String phoneNum, IInputVerifyCodeListener onDialogListener) {
        // Callers must handle null, which is returned when checkContext fails.
        if (!checkContext(context)) return null;
        BindInputVCView dialogView = new BindInputVCView(context);
        dialogView.setPhoneNum(phoneNum);
        dialogView.setInputVerifyCodeListener(onDialogListener);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        dialogView.setDialog(dialog);
        dialog.show();
        dialog.setContentView(dialogView);
        // Returns the view rather than the dialog, so the caller can keep working with the
        // code-entry view after it is on screen.
        return dialogView;
    }

    /**
     * 绑定信息输入验证信息
     *
     * @param context         上下文
     * @param phoneNum        电话号码
     * @param onDialogListener 点击事件监听
     */
    public static AlertDialog showBindVerifyPhoneNumDialog(Context context, String phoneNum, IInputVerifyCodeListener onDialogListener) {
        if (!checkContext(context)) return null;
        BindVerifyPNView dialogView = new BindVerifyPNView(context);
        dialogView.setPhoneNum(phoneNum);
        dialogView.setInputVerifyCodeListener(onDialogListener);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        dialogView.setDialog(dialog);
        dialog.show();
        dialog.setContentView(dialogView);
        // The PhoneDialog itself is returned under the AlertDialog type, so PhoneDialog is an
        // AlertDialog subclass.
        return dialog;
    }

    /**
     * 手机验证码登录：输入手机号码
     *
     * @param context         上下文
     * @param phoneNum        电话号码
     * @param onDialogListener 点击事件监听
     */
    public static void showInputPhoneNumDialog(Context context, String phoneNum, OnBindInputPnListener onDialogListener) {
        if (!checkContext(context)) return;
        BindInputPNView dialogView = new BindInputPNView(context);
        // Same flow as showBindInputPhoneNumDialog; the only difference is this fixed title on the
        // view.
        dialogView.setTitle("手机验证码登录");
        dialogView.setPhoneNum(phoneNum);
        dialogView.setOnBindInputPnListener(onDialogListener);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        dialogView.setDialog(dialog);
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * 手机验证码登录：输入验证码
     *
     * @param context         上下文
     * @param phoneNum        电话号码
     * @param onDialogListener 点击事件监听
     */
    public static void showInputVerifyCodeDialog(Context context, String phoneNum, BaseDialogView.OnDialogClickListener onDialogListener) {
        if (!checkContext(context)) return;
        VcInputCodeView inputCodeView = new VcInputCodeView(context);
        // This view takes the number through bindPhoneNum and receives its click listener only
        // after it has been linked to the dialog.
        inputCodeView.bindPhoneNum(phoneNum);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        inputCodeView.setDialog(dialog);
        inputCodeView.setOnDialogClickListener(onDialogListener);
        dialog.show();
        dialog.setContentView(inputCodeView);
    }

}
