/*
 * Dialog content for the code step of phone login. It shows an InputVerifyCodeView, asks for a
 * code when the dialog appears, and hands the typed code to a VCOauthPresenterCompl, which reports
 * back through the IOauthMobileView methods. bindPhoneNum stores the number; the show event runs
 * dialogShow, which starts the countdown and sends the code request; a complete code calls
 * startOauth; and setOauthState either closes the dialog with onOkPressed or shows the error tip.
 * bindPhoneNum must run before the dialog is shown, or the first request carries a null mobile.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.presenter.IOauthPresenter;
import com.peldadex.sdk.module.login.presenter.VCOauthPresenterCompl;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONObject;

public class VcInputCodeView extends BaseDialogView implements IOauthMobileView {
    /**
     * Area code sent with each code request. startOauth sends only the number and the code.
     */
    private static final String MOBILE_AREA_CODE = "86";

    private InputVerifyCodeView mVerifyCodeView;

    private String mPhoneNum;

    private IOauthPresenter mPresenter;

    private final IInputVerifyCodeListener verifycode_istener = new IInputVerifyCodeListener() {

        @Override
        public void clickBackButton() {
            dismissDialog();
            if (mListener != null) {
                mListener.onCancelPressed();
            }
        }

        @Override
        public void clickVerifyCode() {
            sendVerifyCode();
        }

        @Override
        public void inputComplete(String code) {
            startOauth(code);
        }
    };

    public VcInputCodeView(Context context) {
        super(context);
        initViews();
    }

    public VcInputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(
                ResouceUtils.getLayoutId(getContext(), "mp_layout_login_input_code"), this);
        mVerifyCodeView = view.findViewById(ResouceUtils.getViewId(getContext(),
                "mp_verify_code_input_view"));
        mPresenter = new VCOauthPresenterCompl(this);
        mVerifyCodeView.setInputVerifyCodeListener(verifycode_istener);
    }

    /**
     * Records a click event, starts the resend countdown, then asks the presenter for request
     * 23003 with the stored number and area code.
     */
    private void sendVerifyCode() {
        Analytics.track(BeanFactory.createClick("165.66.0.1.4409"));
        if (mVerifyCodeView != null) {
            mVerifyCodeView.startTime();
        }
        HashMap<String, Object> param = new HashMap<String, Object>(1);
        param.put("mobile", mPhoneNum);
        param.put("areaCode", MOBILE_AREA_CODE);
        mPresenter.sendRequest(23003, param);
    }

    private void startOauth(String code) {
        HashMap<String, Object> param = new HashMap<String, Object>(1);
        param.put("mobile", mPhoneNum);
        param.put("verifyCode", code);
        mPresenter.startOauth(param);
    }

    public void bindPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
        if (mVerifyCodeView != null) {
            mVerifyCodeView.setTipText(phoneNum);
        }
    }

    @Override
    public void dialogShow() {
        super.dialogShow();

        sendVerifyCode();
    }

    /**
     * Also stops the countdown. Because stopTime discards the timer, a later show of this same
     * view sends a request without restarting the countdown.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (mVerifyCodeView != null) {
            mVerifyCodeView.stopTime();
        }
    }

    @Override
    public void setLoadingVisibility(int visibility) {

    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int stringId) {
        Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * On success, the dialog closes and onOkPressed fires, but only when a listener is set. On
     * failure, the typed code stays and the error tip appears; the next deletion in the code field
     * hides it again.
     */
    @Override
    public void setOauthState(boolean success, JSONObject data) {
        if (success) {
            if (mListener != null) {
                dismissDialog();
                mListener.onOkPressed();
            }
        } else {
            setErrorTipVisible(true);
        }

    }

    public void setErrorTipVisible(boolean visible) {
        if (mVerifyCodeView != null) {
            mVerifyCodeView.setErrorTipVisible(visible);
        }
    }
}
