/*
 * Dialog that verifies a phone number. It shows the number, a six-cell VerifyCodeView, a get-code
 * button with a 60-second VerifyCodeTimer countdown, and a close button. Get-code clicks start the
 * timer and report clickVerifyCode, and a filled code is reported through inputComplete. The close
 * button, the dialog's onDismiss callback and the back key report or dismiss through the same
 * listener and dismissDialog. dismissDialog cancels the timer and drops its reference, so
 * startTime has no effect on this instance afterwards.
 */
package com.peldadex.sdk.module.login.widget.bind;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.utils.VerifyCodeTimer;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.VerifyCodeView;

/**
 * 验证手机号
 *
 */
public class BindVerifyPNView extends BaseDialogView {

    private TextView mPhoneNumView;
    private TextView mGetCodeView;
    private ImageView mCloseView;
    private VerifyCodeView mVerifyCodeView;
    private VerifyCodeTimer mTimer;
    private IInputVerifyCodeListener mVerifyCodeListener;

    public BindVerifyPNView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BindVerifyPNView(Context context) {
        super(context);
        initViews();
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResouceUtils.getLayoutId(getContext(), "mp_layout_bind_verify_pn"), this);
        mPhoneNumView = (TextView) view.findViewById(ResouceUtils.getViewId(getContext(), "mp_tv_verify_pn"));
        mGetCodeView = (TextView) view.findViewById(ResouceUtils.getViewId(getContext(), "mp_tv_verify_getcode"));
        mCloseView = (ImageView) view.findViewById(ResouceUtils.getViewId(getContext(), "mp_btn_verify_pn_close"));
        mVerifyCodeView = (VerifyCodeView) view.findViewById(ResouceUtils.getViewId(getContext(), "mp_verify_code_input_view"));
        mGetCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the listener is told, and while it runs onTick keeps
                // the button unclickable.
                startTime();
                if (mVerifyCodeListener != null) {
                    mVerifyCodeListener.clickVerifyCode();
                }
            }
        });
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (mVerifyCodeListener != null) {
                    mVerifyCodeListener.clickBackButton();
                }
            }
        });
        mVerifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // At this point the content holds all six characters, because VerifyCodeView fires
                // this only when its buffer is full.
                String content = mVerifyCodeView.getEditContent();
                if (mVerifyCodeListener != null) {
                    mVerifyCodeListener.inputComplete(content);
                }
            }

            @Override
            public void deleteContent(boolean isDelete) {
            }
        });

        // 60,000 ms total with a tick every 1,000 ms.
        mTimer = new VerifyCodeTimer(1 * 60 * 1000, 1 * 1000);
        // timer_listener is a field initializer, so it is already set when the constructor reaches
        // this line.
        mTimer.setVerifyCodeTimerListener(timer_listener);
        setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onDismiss() {
                // Routes dismissal through the override so the timer is cancelled.
                dismissDialog();
            }

            @Override
            public void onCancelPressed() {

            }

            @Override
            public void onOkPressed() {

            }
        });
    }


    /**
     * 重新返回
     */
    @Override
    public void backEvent() {
        // Unlike the close button, this does not call dismissDialog itself.
        super.backEvent();
        if (mVerifyCodeListener != null) {
            mVerifyCodeListener.clickBackButton();
        }
    }

    /**
     * 验证码倒计时计时器
     */
    private VerifyCodeTimer.OnVerifyCodeTimerListener timer_listener = new VerifyCodeTimer.OnVerifyCodeTimerListener() {
        @Override
        public void onTick(int allTime) {
            StringBuilder sb = new StringBuilder();
            sb.append("重新获取验证码 ");
            sb.append(allTime).append("s");
            mGetCodeView.setText(sb.toString());
            mGetCodeView.setClickable(false);
            mGetCodeView.setTextColor(Color.GRAY);

        }

        @Override
        public void onFinish() {
            Log.e("MiGameSDK", "倒计时结束");
            mGetCodeView.setText("重发验证码");
            mGetCodeView.setClickable(true);
            mGetCodeView.setTextColor(Color.rgb(51, 180, 255));
        }
    };

    /**
     * 开启倒计时
     */
    public void startTime() {
        if (mTimer != null) {
            mTimer.start();
        }
    }

    /**
     * Setting mTimer to null makes repeated calls do nothing and disables startTime from then on.
     */
    public void stopTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void dismissDialog() {
        // The timer is cancelled before the base class dismisses the dialog.
        stopTime();
        super.dismissDialog();
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        mVerifyCodeListener = listener;
    }

    public void setPhoneNum(String phoneNum) {
        if (mPhoneNumView != null) {
            mPhoneNumView.setText(phoneNum);
        }
    }

}
