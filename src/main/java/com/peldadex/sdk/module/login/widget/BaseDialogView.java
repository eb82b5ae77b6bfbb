/*
 * Wraps an AlertDialog around this RelativeLayout content and routes the dialog's show, dismiss
 * and back-key events to an OnDialogClickListener and to hooks that subclasses override. setDialog
 * installs the dialog listeners, so it must be called before the dialog is shown for dialogShow to
 * run. The listener field is read when each event fires, so it can be set before or after
 * setDialog.
 */
package com.peldadex.sdk.module.login.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.peldadex.sdk.module.login.dialog.DialogUtils;

public class BaseDialogView extends RelativeLayout {

    protected OnDialogClickListener mListener;

    protected AlertDialog mDialog;

    public BaseDialogView(Context context) {
        super(context);
    }

    public BaseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hook run from the dialog's show listener. It is empty here so that subclasses can start
     * their work once the dialog appears.
     */
    public void dialogShow() {

    }

    public void backEvent() {

    }

    public interface OnDialogClickListener {
        void onOkPressed();

        void onCancelPressed();

        void onDismiss();
    }


    /**
     * Dismisses only when the context check passes and the dialog is showing, then drops the
     * reference so later calls do nothing. Any exception is printed instead of thrown.
     */
    public void dismissDialog() {
        try {
            if (DialogUtils.checkContext(getContext())) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setDialog(AlertDialog dialog) {
        mDialog = dialog;
        if (mDialog != null) {
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mListener != null) {
                        mListener.onDismiss();
                    }
                }
            });
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Reacting only to the key release with no repeat makes one back press act
                    // once. Returning true consumes the key, so the dialog does not handle back
                    // itself. With no listener set, the dialog stays open and only backEvent runs.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && event.getAction() == KeyEvent.ACTION_UP
                            && event.getRepeatCount() == 0) {
                        if (mListener != null) {
                            dismissDialog();
                            mListener.onCancelPressed();
                        }
                        backEvent();
                        return true;
                    }
                    return false;
                }
            });
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialogShow();
                }
            });
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mListener = listener;
    }

}
