/*
 * Countdown that turns CountDownTimer ticks into whole seconds remaining and relays them, and the
 * finish, to an optional listener.
 */
package com.peldadex.sdk.module.login.utils;

import android.os.CountDownTimer;

/**
 * 类描述：重写倒计时
 *
 */
public class VerifyCodeTimer extends CountDownTimer {


    /**
     * Sixty seconds in milliseconds and a one-second step; the constructor does not apply them, so
     * callers pass them in.
     */
    public static final int COUNT_LENGTH = 60 * 1000;
    public static final int COUNT_INTERVAL = 1000;

    private OnVerifyCodeTimerListener mListener;

    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        if (mListener != null)
            mListener.onFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        double restTime = millisUntilFinished / 1000d;
        // Rounds to the nearest second and then subtracts one; for example, 59,990 ms left gives
        // 59.99, which rounds to 60 and is reported as 59.
        int result = (int) (Math.round(restTime) - 1);
        if (mListener != null)
            mListener.onTick(result);
    }

    public void setVerifyCodeTimerListener(OnVerifyCodeTimerListener listener) {
        mListener = listener;
    }

    public interface OnVerifyCodeTimerListener {
        void onTick(int rest);

        void onFinish();
    }
}
