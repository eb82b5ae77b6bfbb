/*
 * Phone-number entry panel that inflates its layout by resource name, checks the typed number on
 * every change, and reports the close and sign-in buttons to an IInputPhoneNumListener. One
 * validation result drives three things together: whether signInBtn is enabled, which of two
 * backgrounds it uses, and whether the phoneTips error line shows. The sign-in click validates
 * again before calling onGetCodeButtonClick, so the listener only sees clicks made with a number
 * that passes checkMobile.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldadex.sdk.module.login.utils.ResouceUtils;

import java.util.regex.Pattern;

public class InputPhoneNumView extends LinearLayout {

    private FrameLayout mRootView;
    
    private TextView mTitleView;

    private EditText phoneET;
    private TextView phoneTips;
    private TextView closeBtn;
    private TextView signInBtn;

    /**
     * Drawable ids for signInBtn. btnNorBackId is applied when the number is valid, and
     * btnSelBackId when it is not and at start.
     */
    private int btnNorBackId;
    private int btnSelBackId;

    private IInputPhoneNumListener mListener;
    
    public InputPhoneNumView(Context context) {
        super(context);
        initViews();
    }

    public InputPhoneNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    /**
     * Accepts exactly 11 digits that start with 1 and have a second digit from 3 to 9.
     * "13812345678" passes, "12812345678" fails on its second digit, and null or empty input fails
     * before the regex runs.
     */
    private boolean checkMobile(String mobiles) {
        if (TextUtils.isEmpty(mobiles) || mobiles.length() != 11) {
            return false;
        } else {
            return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
        }
    }
    
    public String getPhoneNum() {
        if (phoneET != null) {
            return phoneET.getText().toString();
        }
        return null;
    }

    protected void initViews() {
        setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(getContext()).inflate(ResouceUtils
                .getLayoutId(getContext(), "migame_wl_intput_pn"), this);

        mRootView = view.findViewById(ResouceUtils.getViewId(getContext(),
                "mp_phone_verify_root"));
        phoneTips = view.findViewById(ResouceUtils.getViewId(getContext(),
                "tv_phone_tips"));

        mTitleView = view.findViewById(ResouceUtils.getViewId(getContext(),
                "tv_input_pn_title"));

        phoneET = view.findViewById(ResouceUtils.getViewId(getContext(),
                "et_phone_input"));
        closeBtn = findViewById(ResouceUtils.getViewId(getContext(),
                "btn_sign_in_close"));
        signInBtn = findViewById(ResouceUtils.getViewId(getContext(),
                "btn_sign_in"));

        btnNorBackId = ResouceUtils.getDrawable(getContext(), "mp_btn_shape_blue");
        btnSelBackId = ResouceUtils.getDrawable(getContext(), "mp_btn_shape_blue_enable");

        // Starts with the background used for an invalid number, which matches the empty field.
        signInBtn.setBackgroundResource(btnSelBackId);

        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence csequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                // While the field has focus, the tip is hidden on each change. It is shown again
                // only once at least 11 characters are typed and they fail checkMobile. For
                // example, 12 digits show it, while 10 digits keep it hidden.
                int textLength = cs.toString().length();
                if (phoneET.hasFocus()) {
                    phoneTips.setVisibility(INVISIBLE);
                }
                boolean isPhoneValids = checkMobile(cs.toString());
                signInBtn.setEnabled(isPhoneValids);
                signInBtn.setBackgroundResource(isPhoneValids ? btnNorBackId : btnSelBackId);

                if (textLength >= 11) {
                    phoneTips.setVisibility(checkMobile(cs.toString()) ? INVISIBLE : VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseButtonClick();
                }
            }
        });

        signInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks again here so that a click never reaches the listener with an invalid
                // number. The tip is shown instead.
                String phoneNumber = phoneET.getText().toString();
                if (!checkMobile(phoneNumber)) {
                    phoneTips.setVisibility(VISIBLE);
                    return;
                }
                if (mListener != null) {
                    mListener.onGetCodeButtonClick();
                }
            }
        });
    }

    public void setInputPhoneNumListener(IInputPhoneNumListener listener){
        mListener = listener;
    }
    
    /**
     * Null or empty input leaves the current text unchanged. Any other value replaces the text and
     * fires the text watcher, which updates the button.
     */
    public void setPhoneNum(String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneET.setText(phoneNum);
        }
    }

    public void setTitleText(String title) {
        if (!TextUtils.isEmpty(title) && mTitleView != null) {
            mTitleView.setText(title);
        }
    }
    
    public interface IInputPhoneNumListener {
        void onCloseButtonClick();
        void onGetCodeButtonClick();
    }
}
