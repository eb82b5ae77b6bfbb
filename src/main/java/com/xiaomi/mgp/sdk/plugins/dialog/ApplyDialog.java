/*
 * Defines a Dialog subclass that is put together through a chained Builder instead of being set up
 * directly. Each Builder setter only records a value in an ApplyController.ApplyParams. Nothing
 * touches a dialog until create builds a fresh ApplyDialog and hands that dialog's own controller
 * to ApplyParams.apply. Views are named by resource name strings and turned into ids on the fly,
 * so texts and clicks can target the default layout by name. show is create followed by showing
 * the result.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.peldadex.sdk.module.login.utils.ResouceUtils;

public class ApplyDialog extends Dialog {
    private final ApplyController mApplyC;

    public ApplyDialog(@NonNull Context context) {
        super(context);
        // getWindow returns the window the Dialog constructor created, which apply later resizes.
        mApplyC = new ApplyController(this, getWindow());
    }

    public ApplyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mApplyC = new ApplyController(this, getWindow());
    }


    /**
     * ApplyDialog Builder
     */
    public static class Builder {
        private final ApplyController.ApplyParams mApplyParams;
        private final Context mContext;

        public Builder(Context context) {
            // Delegating first is required because the fields are final; the default layout is
            // then chosen, so this constructor yields a usable builder with no further setup.
            this(context, ResouceUtils.getStyleId(context, "protection_dialog_style"));
            setContentView(ResouceUtils.getLayoutId(context, "layout_apply_dialog"));
        }

        /**
         * This form sets no content view, so setContentView must be called before create, or apply
         * throws IllegalArgumentException.
         */
        public Builder(Context context, @StyleRes int themeResId) {
            mContext = context;
            mApplyParams = new ApplyController.ApplyParams(context, themeResId);
        }

        public ApplyDialog create() {
            Log.e("MiGameSDK",mApplyParams.toString());
            // A new dialog is built per call. Calling create or show twice gives two dialogs; a
            // content view given as a view object moves to the newest one.
            ApplyDialog dialog = new ApplyDialog(mApplyParams.mContext, mApplyParams.mThemeRes);
            // A View can have only one parent; removing it from a previous dialog's container
            // keeps setContentView from failing with IllegalStateException.
            if (mApplyParams.mView != null && mApplyParams.mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mApplyParams.mView.getParent()).removeView(mApplyParams.mView);
            }
            // Uses the new dialog's controller so the texts, clicks and window size land on this
            // instance and its window.
            mApplyParams.apply(dialog.mApplyC);
            return dialog;
        }

        /**
         * 是否启用接受按钮的点击事件
         *
         * @param yes 为true时注册点击,点击后会自动dismiss,并回调注册时的position
         */
        public Builder enableAcceptClick(boolean yes) {
            // Passing false does nothing, so it cannot undo an earlier true registration.
            if (yes) {
                setClick("btn_apply_accepted");
            }
            return this;
        }

        /**
         * 是否启用拒绝按钮的点击事件
         *
         * @param yes 为true时注册点击,点击后会自动dismiss,并回调注册时的position
         */
        public Builder enableDeclineClick(boolean yes) {
            if (yes) {
                setClick("btn_apply_decline");
            }
            return this;
        }

        /**
         * 是否启用详情文本的点击事件
         *
         * @param yes 为true时注册点击,点击后不会dismiss,并回调注册时的position
         */
        public Builder enableExtraClick(boolean yes) {
            if (yes) {
                setClick("text_multiple_details");
            }
            return this;
        }

        /**
         * 能否取消
         */
        public Builder setCancelable(boolean cancelable) {
            mApplyParams.mCancelable = cancelable;
            return this;
        }

        /**
         * 设置一个View的点击事件,支持多次调用.<br/>
         * 点击时通过OnApplyClickListener回调,position为注册顺序.<br/>
         * 除详情文本外,点击后会dismiss Dialog.
         *
         * @param resId View资源名称
         */
        public Builder setClick(String resId) {
            int id = ResouceUtils.getViewId(mContext, resId);
            // The key is the current entry count, so positions run 0, 1, 2 in call order:
            // enableDeclineClick(true) then enableAcceptClick(true) gives decline 0 and accept 1.
            // Registering the same name twice adds a second position for the same view, and the
            // later listener replaces the earlier one when applied, so only the last position is
            // reported.
            mApplyParams.mClickArr.put(mApplyParams.mClickArr.size(), id);
            return this;
        }

        /**
         * 设置Dialog显示的样式,为一个自定义布局
         *
         * @param layoutId 布局文件ID
         */
        public Builder setContentView(@LayoutRes int layoutId) {
            // Each setContentView clears the other form, keeping only the most recent choice.
            mApplyParams.mView = null;
            mApplyParams.mViewLayoutResId = layoutId;
            return this;
        }

        /**
         * 设置Dialog显示的样式,为一个自定义布局
         *
         * @param view         {@link View}
         */
        public Builder setContentView(View view) {
            mApplyParams.mView = view;
            mApplyParams.mViewLayoutResId = 0;
            return this;
        }

        /**
         * 推荐设置.<br/>
         * 将ApplyBean的属性直接对应到弹出框布局控件
         *
         * @param data
         */
        public Builder setDirectorData(ApplyBean data) {
            // Unset bean fields are null and are still written, so they overwrite texts set
            // earlier for these views. A setText call after this method overrides it instead,
            // since texts are keyed by view id.
            setText("text_multiple_title", data.getTitle());
            setText("text_multiple_content", data.getContent());
            setText("text_multiple_details", data.getExtra());
            setText("btn_apply_accepted", data.getAcceptedBtn());
            setText("btn_apply_decline", data.getDeniedBtn());
            return this;
        }

        /**
         * 设置Dialog点击时的回调
         *
         * @param onApplyClickListener
         */
        public Builder setOnApplyClickListener(OnApplyClickListener onApplyClickListener) {
            mApplyParams.mOnApplyClickListener = onApplyClickListener;
            return this;
        }

        /**
         * 设置Dialog取消时的回调
         *
         * @param onCancelListener
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mApplyParams.mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mApplyParams.mOnDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            mApplyParams.mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * 设置一个TextView或者Button文本(本质为TextView)
         *
         * @param resId 资源名称
         * @param text  要设置的文本内容
         */
        public Builder setText(String resId, CharSequence text) {
            int id = ResouceUtils.getViewId(mContext, resId);
            mApplyParams.mTextArr.put(id, text);
            return this;
        }

        /**
         * Values are window sizes in pixels, and only positive values take effect.
         */
        public Builder setWidthAndHeight(int width, int height) {
            mApplyParams.mWidth = width;
            mApplyParams.mHeight = height;
            return this;
        }

        public ApplyDialog show() {
            ApplyDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
