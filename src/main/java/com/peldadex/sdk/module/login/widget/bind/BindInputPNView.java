/*
 * Dialog content for entering a new phone number to bind, wrapping an InputPhoneNumView. Close
 * clicks and the back key both dismiss the dialog and report onCloseButtonClick. A get-code click
 * dismisses and then passes the entered number to OnBindInputPnListener. The listener is optional,
 * and each callback checks it for null.
 */
package com.peldadex.sdk.module.login.widget.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.InputPhoneNumView;

/**
 * 输入手机号view
 *
 */
public class BindInputPNView extends BaseDialogView {


    private InputPhoneNumView mPhoneNumView;
    private OnBindInputPnListener mListener;

    public BindInputPNView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BindInputPNView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResouceUtils.getLayoutId(getContext(),"mp_layout_bind_input_pn"), this);
        mPhoneNumView = (InputPhoneNumView) view.findViewById(ResouceUtils.getViewId(getContext(),"mp_bind_input_pn_view"));
        // Default title, which setTitle can replace with any non-empty text.
        mPhoneNumView.setTitleText("绑定新手机号");
        mPhoneNumView.setInputPhoneNumListener(new InputPhoneNumView.IInputPhoneNumListener() {
            @Override
            public void onCloseButtonClick() {
                dismissDialog();
                if (mListener!=null) {
                    mListener.onCloseButtonClick();
                }
            }

            @Override
            public void onGetCodeButtonClick() {
                // The dialog is dismissed first, and the number is then read from the inner view
                // and passed on as is, with no checks here.
                dismissDialog();
                String phoneNum = mPhoneNumView.getPhoneNum();
                if (mListener!=null) {
                    mListener.onGetCodeButtonClick(phoneNum);
                }
            }
        });
    }

    /**
     * 返回键调用, 关闭弹窗
     */
    @Override
    public void backEvent(){
        // The back key is handled like the close button: dismiss, then onCloseButtonClick.
        super.backEvent();
        dismissDialog();
        if (mListener!=null) {
            mListener.onCloseButtonClick();
        }
    }


    public void setOnBindInputPnListener(OnBindInputPnListener mListener) {
        this.mListener = mListener;
    }

    public void setPhoneNum(String phoneNum) {
        // Null or empty numbers are ignored, so any existing text stays in the field.
        if(!TextUtils.isEmpty(phoneNum)&&mPhoneNumView!=null) {
            mPhoneNumView.setPhoneNum(phoneNum);
        }
    }

    public void setTitle(String title){
        if (!TextUtils.isEmpty(title)) {
            // An empty or null title keeps the current one.
            mPhoneNumView.setTitleText(title);
        }
    }
}
