/*
 * Dialog content for entering a verification code, wrapping an InputVerifyCodeView whose countdown
 * starts when the dialog is shown or a resend is clicked and stops on dismissal. Back-button
 * clicks and the back key both dismiss and report clickBackButton, while resend clicks and
 * completed codes pass to IInputVerifyCodeListener. Every dismiss path goes through the
 * dismissDialog override, so each one stops the countdown first.
 */
package com.peldadex.sdk.module.login.widget.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.InputVerifyCodeView;

/**
 * 输入验证码view
 *
 */
public class BindInputVCView extends BaseDialogView {
    private InputVerifyCodeView mView;
    private IInputVerifyCodeListener mListener;

    public BindInputVCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BindInputVCView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResouceUtils.getLayoutId(getContext(),"mp_layout_bind_input_vc"), this);
        mView = (InputVerifyCodeView) view.findViewById(ResouceUtils.getViewId(getContext(),"mp_bind_input_vc_view"));
        mView.setInputVerifyCodeListener(new IInputVerifyCodeListener() {
            @Override
            public void clickBackButton() {
                dismissDialog();
                if (mListener!=null) {
                    mListener.clickBackButton();
                }
            }

            @Override
            public void clickVerifyCode() {
                // The countdown restarts before the listener is told, so the resend control is
                // timed even if the listener sends nothing.
                mView.startTime();
                if (mListener!=null) {
                    mListener.clickVerifyCode();
                }
            }

            @Override
            public void inputComplete(String code) {
                if (mListener!=null) {
                    mListener.inputComplete(code);
                }
            }
        });
    }

    /**
     * 重新返回
     */
    @Override
    public void backEvent(){
        super.backEvent();
        dismissDialog();
        if (mListener!=null) {
            mListener.clickBackButton();
        }
    }

    @Override
    public void dialogShow() {
        // Each show starts the inner view's countdown.
        super.dialogShow();
        if (mView!=null) {
            mView.startTime();
        }
    }

    @Override
    public void dismissDialog() {
        if (mView!=null) {
            // The countdown stops before the base class dismisses the dialog.
            mView.stopTime();
        }
        super.dismissDialog();
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener){
        mListener = listener;
    }

    public void setPhoneNum(String phoneNum) {
        if (mView != null) {
            // The number goes into the tip text as given, including null or empty values.
            mView.setTipText(phoneNum);
        }
    }

    public void setErrorTipText(String errorTipText) {
        // Empty text is ignored; this method only makes the error tip visible and never hides it.
        if (!TextUtils.isEmpty(errorTipText) && mView != null) {
            mView.setErrorTipVisible(true);
            mView.setErrorTipText(errorTipText);
        }
    }
}
