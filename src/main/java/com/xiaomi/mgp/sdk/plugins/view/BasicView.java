/*
 * Base layout for views shown inside an AlertDialog. setDialog attaches dismiss, key and show
 * listeners that route events to an OnDialogClickListener and to the backEvent and dialogShow
 * hooks, which subclasses may override. The listeners read the shared fields only when an event
 * fires, so setDialog and setOnDialogClickListener may be called in either order.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class BasicView extends RelativeLayout {
	protected AlertDialog mDialog;
	protected OnDialogClickListener mListener;
	
	public interface OnDialogClickListener {
		public void onOkPressed();
		public void onCancelPressed();
		public void onDismiss();
    }
	
	public BasicView(Context context) {
		super(context);
	}
	public BasicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void backEvent() {
	}
	public void dialogShow() {
	}
	
	/**
	 * Returns false for null, for a finishing Activity, or for a destroyed Activity on API 17+,
	 * where isDestroyed exists; any non-Activity context passes.
	 */
	public static boolean checkContext(Context context) {
		if (context == null) {
			return false;
		} else if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return false;
			}
			if (Build.VERSION.SDK_INT >= 17) {
				if (((Activity) context).isDestroyed()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Dismisses only when the context passes checkContext and the dialog is showing, otherwise the
	 * reference is kept. Exceptions are printed and swallowed.
	 */
	public void dismissDialog() {
		try {
			if (checkContext(getContext())) {
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setDialog(AlertDialog dialog) {
		this.mDialog = dialog;
		if (mDialog != null) {
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mListener != null) {
						mListener.onDismiss();
					}
				}
			});
			
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean result = false;
					// Fires once per press, on key-up with no repeat; returning true consumes it,
					// so the dialog's own back cancel never runs. Without a listener the dialog
					// stays open and only backEvent runs.
					if(keyCode==KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0){
						if (mListener != null) {
							// Dismissing also fires the dismiss listener, so the listener receives
							// onDismiss as well as onCancelPressed.
							dismissDialog();
							mListener.onCancelPressed();
						}
						backEvent();
						result = true;
					}
					return result;
				}
			});
			
			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					dialogShow();
				}
			});
		}
	}
	
	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.mListener = listener;
	}
}
