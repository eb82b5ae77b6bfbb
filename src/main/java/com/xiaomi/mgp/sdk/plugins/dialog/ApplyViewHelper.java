/*
 * Wraps one dialog's content view and gives id-based access to its child views, caching lookups so
 * repeated setText and setOnClick calls on the same id skip findViewById. Click handlers report
 * the registration position to a single shared listener, which is read when the click happens.
 * They then dismiss the dialog unless the details text was tapped.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldadex.sdk.module.login.utils.ResouceUtils;

import java.lang.ref.WeakReference;

/**
 * ApplyView 通用辅助类
 */
public class ApplyViewHelper {

    private ApplyDialog mDialog;//Dialog
    private SparseArray<WeakReference<View>> mViews;//只用于存储View
    private View mContentView;//布局
    public OnApplyClickListener mOnApplyClickListener;//点击监听

    public ApplyViewHelper(ApplyDialog dialog, int layoutResId) {
        this.mDialog = dialog;
        this.mViews = new SparseArray<>();
        // Inflating with a null parent means the layout root's own layout_width and layout_height
        // are not applied.
        mContentView = LayoutInflater.from(dialog.getContext()).inflate(layoutResId, null);
    }

    public ApplyViewHelper(ApplyDialog dialog, View contentView) {
        this.mDialog = dialog;
        this.mViews = new SparseArray<>();
        mContentView = contentView;
    }

    public View getContentView() {
        return mContentView;
    }

    public Context getContext() {
        return mDialog.getContext();
    }

    public <T extends View> T getView(@IdRes int viewId) {
        // A cache miss or an already cleared reference falls back to findViewById and refreshes
        // the entry; ids not found return null and are not cached. The cast is unchecked, so a
        // wrong T fails only at the caller.
        WeakReference<View> viewWeakReference = mViews.get(viewId);
        View view = null;
        if (viewWeakReference != null) {
            view = viewWeakReference.get();
        }

        if (view == null) {
            view = mContentView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, new WeakReference<View>(view));
            }
        }
        return (T) view;
    }

    public void setOnApplyClickListener(OnApplyClickListener onApplyClickListener){
        this.mOnApplyClickListener=onApplyClickListener;
    }

    public void setOnClick(final int position, final @IdRes int viewId) {
        final View view = getView(viewId);
        // An id missing from the layout is skipped silently, so that click is never reported.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("MiGameSDK","ApplyDialog onClick->"+position);
                    // Without a listener the click neither reports nor dismisses.
                    if (mOnApplyClickListener != null) {
                        mOnApplyClickListener.onClick(v, position);
                        // the details text keeps the dialog open
                        int detailId = ResouceUtils.getViewId(mDialog.getContext(), "text_multiple_details");
                        if (mDialog != null && mDialog.isShowing() && viewId != detailId) {
                            mDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    public void setText(@IdRes int viewId, CharSequence text) {
        View view = getView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        if (view instanceof Button) {
            ((Button) view).setText(text);
        }
    }
}
