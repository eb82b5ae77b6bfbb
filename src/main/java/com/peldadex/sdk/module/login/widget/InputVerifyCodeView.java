/*
 * Verification-code entry panel. A VerifyCodeView collects the code, a VerifyCodeTimer drives a
 * resend countdown on mGetCodeView, and an IInputVerifyCodeListener receives the finished code,
 * resend clicks and back clicks. The owner calls startTime after asking for a code and stopTime
 * when done; stopTime discards the timer, so later startTime calls do nothing on this instance.
 * The error tip is hidden whenever the code field reports a deletion, and is shown only through
 * setErrorTipVisible.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.utils.VerifyCodeTimer;

public class InputVerifyCodeView extends LinearLayout {

    private VerifyCodeView mVerifyCodeView;
    private TextView mGetCodeView;

    private IInputVerifyCodeListener mListener;

    private TextView mPhoneNumTipView;
    private TextView mErrorTipView;

    private VerifyCodeTimer countTimer;

    /**
     * Forwards the complete code read back from mVerifyCodeView. Deleting a digit hides a visible
     * error tip, so a retry starts without the old error.
     */
    private final VerifyCodeView.InputCompleteListener input_listener = new VerifyCodeView.InputCompleteListener() {

        @Override
        public void inputComplete() {
            String code = mVerifyCodeView.getEditContent();
            if (mListener != null) {
                mListener.inputComplete(code);
            }
        }

        @Override
        public void deleteContent(boolean isDelete) {
            if (mErrorTipView.isShown() || mErrorTipView.getVisibility() == VISIBLE) {
                setErrorTipVisible(false);
            }
        }
    };

    /**
     * Each tick shows the seconds left in the label and makes it unclickable and gray, so a resend
     * is not taken during the countdown. On finish the label reads as a resend action, becomes
     * clickable again and turns blue.
     */
    private VerifyCodeTimer.OnVerifyCodeTimerListener timer_listener = new VerifyCodeTimer.OnVerifyCodeTimerListener() {

        @Override
        public void onTick(int time) {
            String text = "重新获取验证码 " + time + "s";
            mGetCodeView.setText(text);
            mGetCodeView.setClickable(false);
            mGetCodeView.setTextColor(Color.GRAY);
        }

        @Override
        public void onFinish() {
            Log.e("MiGameSDK", "倒计时结束");
            mGetCodeView.setText("重发验证码");
            mGetCodeView.setClickable(true);
            mGetCodeView.setTextColor(Color.rgb(51,180,255));
        }
    };

    public InputVerifyCodeView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public InputVerifyCodeView(@NonNull Context context,
                               @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Counts the tip as visible when it is shown on screen or merely set to VISIBLE, so a tip set
     * VISIBLE inside a hidden parent still returns true. Returns false if the view was not found.
     */
    public boolean isErrorTipVisible() {
        return mErrorTipView != null && (mErrorTipView.isShown() || mErrorTipView.getVisibility() == VISIBLE);
    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(getContext()).inflate(
                ResouceUtils.getLayoutId(getContext(), "migame_wl_intput_vc"), this);
        mPhoneNumTipView = view.findViewById(ResouceUtils.getViewId(getContext(),
                "tv_phone_send_tip"));
        mErrorTipView = view.findViewById(ResouceUtils.getViewId(getContext(),
                "tv_verify_code_tips"));
        mGetCodeView = view.findViewById(ResouceUtils.getViewId(getContext(),
                "tv_phone_getcode"));
        ImageButton backBtn = view
                .findViewById(ResouceUtils.getViewId(getContext(),
                        "btn_verify_code_back"));
        mVerifyCodeView = view.findViewById(
                ResouceUtils.getViewId(getContext(), "mp_verifycode_edittext"));
        mVerifyCodeView.setInputCompleteListener(input_listener);

        // A countdown of sixty seconds in total (60 * 1000 ms), stepped every 1000 ms.
        countTimer = new VerifyCodeTimer(60 * 1000L, 1000L);
        countTimer.setVerifyCodeTimerListener(timer_listener);
        mGetCodeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clickVerifyCode();
                }
            }
        });
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clickBackButton();
                }
            }
        });
    }

    /**
     * Null or empty text keeps the previous message.
     */
    public void setErrorTipText(String errorTip) {
        if (!TextUtils.isEmpty(errorTip)) {
            mErrorTipView.setText(errorTip);
        }
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the tip keeps its space and the layout does not
     * shift.
     */
    public void setErrorTipVisible(boolean visible) {
        if (mErrorTipView != null) {
            mErrorTipView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        mListener = listener;
    }

    /**
     * Formats the phone number into the mp_tip_code_send string resource. Null or empty input
     * clears the tip to an empty string.
     */
    public void setTipText(String phoneNum) {
        String tipText = "";
        if (!TextUtils.isEmpty(phoneNum)) {
            int resId = ResouceUtils.getStringId(getContext(), "mp_tip_code_send");
            tipText = getResources().getString(resId, phoneNum);
        }
        mPhoneNumTipView.setText(tipText);
    }

    public void startTime() {
        if (countTimer != null) {
            countTimer.start();
        }

    }

    /**
     * Nulls the timer, so a second call does nothing and startTime can no longer restart it.
     */
    public void stopTime() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

}
