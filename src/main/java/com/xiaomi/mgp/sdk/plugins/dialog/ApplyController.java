/*
 * Pairs an ApplyDialog with its window and carries, in ApplyParams, the settings a builder
 * collects, then writes them onto that dialog in one pass. ApplyParams.apply picks the content
 * view and wraps it in an ApplyViewHelper. It then sets cancel behaviour and listeners, pushes the
 * stored texts and click registrations through the helper, and finally sizes the window. The
 * dialog and window are fixed at construction, so apply affects exactly the dialog the controller
 * was made for.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ApplyController {
    private final ApplyDialog mDialog;
    private final Window mWindow;

    public ApplyController(ApplyDialog dialog, Window window) {
        this.mDialog = dialog;
        this.mWindow = window;
    }

    public ApplyDialog getDialog() {
        return mDialog;
    }

    public Window getWindow() {
        return mWindow;
    }

    /**
     * ApplyParams 内部类
     */
    public static class ApplyParams {

        public Context mContext;
        public int mThemeRes;
        public View mView;
        public boolean mCancelable;
        /**
         * Keyed by view id; each entry becomes one setText call on the content view.
         */
        public SparseArray<CharSequence> mTextArr = new SparseArray<>();
        /**
         * Maps click position (the key) to view id (the value), the reverse layout of mTextArr.
         */
        public SparseIntArray mClickArr = new SparseIntArray();
        public int mWidth = -1;
        public int mHeight = -1;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        public OnApplyClickListener mOnApplyClickListener;


        public int mViewLayoutResId;

        public ApplyParams(Context context, int themeRes) {
            this.mContext = context;
            this.mThemeRes = themeRes;
        }

        public void apply(ApplyController controller) {

            ApplyViewHelper viewHelper = null;
            // A layout id and a view object are alternatives; if both were set the view object
            // would win, since its helper is assigned second. With neither, apply throws before
            // touching the dialog.
            if (mViewLayoutResId != 0) {
                viewHelper = new ApplyViewHelper(controller.getDialog(), mViewLayoutResId);
            }
            if (mView != null) {
                viewHelper = new ApplyViewHelper(controller.getDialog(), mView);
            }
            if (viewHelper == null) {
                throw new IllegalArgumentException("请设置dialog布局!!!");
            }

            ApplyDialog dialog = controller.getDialog();

            dialog.setContentView(viewHelper.getContentView());

            // One flag drives both back-key cancelling and cancelling on a touch outside the
            // dialog.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);

            // Cancel and dismiss listeners are set even when null, while a null key listener
            // leaves the dialog's existing one in place.
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }

            viewHelper.setOnApplyClickListener(mOnApplyClickListener);

            for (int i = 0; i < mTextArr.size(); i++) {
                viewHelper.setText(mTextArr.keyAt(i), mTextArr.valueAt(i));
            }

            for (int i = 0; i < mClickArr.size(); i++) {
                viewHelper.setOnClick(mClickArr.keyAt(i), mClickArr.valueAt(i));
            }

            Window window = controller.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Only positive sizes are applied, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // ignored here; e.g. setWidthAndHeight(600, -1) sets the width to 600 px and leaves
            // the height as the theme made it.
            if (mWidth > 0) {
                params.width = mWidth;
            }
            if (mHeight > 0) {
                params.height = mHeight;
            }
            window.setAttributes(params);
        }

        @Override
        public String toString() {
            return "ApplyParams{" +
                    "mContext=" + mContext +
                    ", mThemeRes=" + mThemeRes +
                    ", mView=" + mView +
                    ", mViewLayoutResId=" + mViewLayoutResId +
                    ", mCancelable=" + mCancelable +
                    ", mTextArr=" + mTextArr +
                    ", mClickArr=" + mClickArr +
                    ", mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mOnCancelListener=" + mOnCancelListener +
                    ", mOnDismissListener=" + mOnDismissListener +
                    ", mOnKeyListener=" + mOnKeyListener +
                    ", mOnApplyClickListener=" + mOnApplyClickListener +
                    '}';
        }
    }
}
