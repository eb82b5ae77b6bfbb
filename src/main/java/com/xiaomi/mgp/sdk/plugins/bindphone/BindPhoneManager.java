/*
 * Drives the phone-binding dialogs from one CenterModel. When the account already has a phone, the
 * user first verifies that phone with an SMS code; success yields a transId and opens the
 * new-number dialog. Otherwise the new-number dialog opens at once. Entering a number stores it in
 * tmpPhoneNum and opens the code dialog. A completed code sends either a bind request or a modify
 * request that carries transId. The listeners share these fields, and every success or cancel ends
 * in finish, which sets the result only when the context is an Activity.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.widget.bind.BindInputVCView;

import org.json.JSONObject;

public class BindPhoneManager {

    private Context mContext;
    /**
     * Set only by a successful old-phone verification and sent with the modify request. It stays
     * null on the unbound path.
     */
    private String transId;
    /**
     * Holds the last number typed in the new-number dialog. It prefills that dialog when the
     * dialog reopens and feeds the code, bind and modify requests.
     */
    private String tmpPhoneNum;
    /**
     * Copied from the model in bindPhone; input_vc_listener uses it to choose between bind and
     * modify.
     */
    private boolean isBind = false;
    private CenterModel mCenterModel;
    /**
     * Holds the code dialog's view. Null means none is open, so showInputVerifyCodeDialog creates
     * one only in that state.
     */
    private BindInputVCView mInputVCView;
    /**
     * Holds the old-phone dialog. Null means none is open, so showVerifyPhoneNumDialog creates one
     * only in that state.
     */
    private AlertDialog mVerifyPhoneNumDialog;

    public BindPhoneManager(Context context) {
        mContext = context;
    }

    /**
     * 绑定手机号的步骤：
     * 1.isBind == true 需要先校验手机号，然后更新手机号
     * 2.isBind ==  false 直接绑定手机号
     */
    public void bindPhone(CenterModel model) {
        // A null model leaves everything untouched: no dialog opens and finish is not called.
        mCenterModel = model;
        if (mCenterModel != null) {
            isBind = mCenterModel.isBind();
            //如果手机号已经绑定则需要先校验原始手机号
            if (isBind) {
                showVerifyPhoneNumDialog();
            } else {
                //输入手机号进行绑定
                showInputPhoneNumDialog();
            }
        }
    }

    /**
     * Handles the old-phone verification dialog, which appears only when isBind is true.
     */
    private IInputVerifyCodeListener verifycode_listener = new IInputVerifyCodeListener() {
        @Override
        public void clickBackButton() {
            Analytics.track(BeanFactory.createClick("165.68.1.1.10729"));//统计点击返回按钮
            // Backing out here abandons the whole flow instead of stepping back.
            dismissVerifyPhoneNumDialog();
            finish(Activity.RESULT_CANCELED);
        }

        @Override
        public void clickVerifyCode() {
            // No number is passed; the request identifies the account by userId and token. Both
            // callbacks ignore the outcome.
            BindRequestUtils.sendVerifyCodeV3Request(new HttpListener() {
                @Override
                public void onFailed(int code, String msg) {
                    //发送失败
                }

                @Override
                public void onSuccess(int code, JSONObject object, String msg) {
                    //验证码已发送
                }
            });
            Analytics.track(BeanFactory.createClick("165.68.1.1.10730"));//统计点击获取验证码
        }

        @Override
        public void inputComplete(String verifyCode) {
            BindRequestUtils.sendVerifyBindInfoRequest(verifyCode, new HttpListener() {
                @Override
                public void onFailed(int code, String msg) {
                    // On failure the dialog stays open so the user can retry.
                    BindRequestUtils.showBindRequesTip(mContext, code, msg);
                }

                @Override
                public void onSuccess(int code, JSONObject object, String msg) {
                    // optString returns an empty string when the key is missing, so transId is
                    // never null after this line.
                    transId = object.optString("transId");
                    // The verification dialog is closed first so the new-number dialog does not
                    // stack over it.
                    dismissVerifyPhoneNumDialog();
                    //校验成功后进入绑定流程
                    showInputPhoneNumDialog();
                }
            });
        }
    };

    private OnBindInputPnListener input_pn_listener = new OnBindInputPnListener() {
        @Override
        public void onCloseButtonClick() {
            Analytics.track(BeanFactory.createClick("165.68.2.1.10731"));//统计点击取消
            // Closing the new-number dialog ends the flow even after a successful old-phone
            // verification.
            finish(Activity.RESULT_CANCELED);
        }

        @Override
        public void onGetCodeButtonClick(String phoneNum) {
            // Stored before the code dialog opens, because that dialog and the requests it
            // triggers read this field.
            tmpPhoneNum = phoneNum;
            // Besides opening the dialog, this call immediately sends an SMS code request to the
            // new number.
            showInputVerifyCodeDialog();
            Analytics.track(BeanFactory.createClick("165.68.2.1.10732"));//统计点击下一步
        }
    };


    private IInputVerifyCodeListener input_vc_listener = new IInputVerifyCodeListener() {
        @Override
        public void clickBackButton() {
            // Returns to the new-number dialog, prefilled with tmpPhoneNum so the user can correct
            // it.
            dismissInputVcDialog();
            showInputPhoneNumDialog();
            Analytics.track(BeanFactory.createClick("165.68.3.1.10733"));//统计点击返回按钮
        }

        @Override
        public void clickVerifyCode() {
            // Resends a code to the stored number; the shared no-op listener ignores the reply.
            BindRequestUtils.sendVerifyCodeRequest(tmpPhoneNum, verify_code_listener);
            Analytics.track(BeanFactory.createClick("165.68.3.1.10734"));//统计点击获取验证码
        }

        @Override
        public void inputComplete(String verifyCode) {
            // An empty code is ignored, and the dialog stays open.
            if (!TextUtils.isEmpty(verifyCode)) {
                //没有绑定过进行绑定
                if (!isBind) {
                    BindRequestUtils.sendBindRequest(tmpPhoneNum, verifyCode, new BindDataListener() {
                        @Override
                        public void onBindDataSuccess(int code, JSONObject object, String msg) {
                            BindRequestUtils.showBindRequesTip(mContext, code, msg);
                            //绑定成功
                            dismissInputVcDialog();
                            finish(Activity.RESULT_OK);
                        }

                        @Override
                        public void onBindDataFailed(int code, String msg) {
                            // The server's message is replaced with local text chosen by code, for
                            // example 2002 maps to the already-bound text. It is shown inline in
                            // the dialog and as a toast.
                            msg = BindRequestUtils.getBindRequestTipText(mContext, code);
                            if (mInputVCView != null) {
                                mInputVCView.setErrorTipText(msg);
                            }
                            BindRequestUtils.showBindRequesTip(mContext, code, msg);
                        }
                    });
                } else {
                    //更新手机号
                    BindRequestUtils.sendModifyBindInfoRequest(tmpPhoneNum, verifyCode, transId, new HttpListener() {
                        @Override
                        public void onFailed(int code, String msg) {
                            // As in the bind branch, the failure text comes from the code, not
                            // from the server's message.
                            msg = BindRequestUtils.getBindRequestTipText(mContext, code);
                            if (mInputVCView != null) {
                                mInputVCView.setErrorTipText(msg);
                            }
                            BindRequestUtils.showBindRequesTip(mContext, code, msg);
                        }

                        @Override
                        public void onSuccess(int code, JSONObject object, String msg) {
                            BindRequestUtils.showBindRequesTip(mContext, code, msg);
                            dismissInputVcDialog();
                            finish(Activity.RESULT_OK);
                        }
                    });
                }
            }
        }
    };

    /**
     * 用户输入原始手机号 dialog
     */
    private void showVerifyPhoneNumDialog() {
        String oldPhone = mCenterModel.getPhoneNum();
        // The dialog is built only while no reference is held, so repeated calls do not open
        // duplicates.
        if (mVerifyPhoneNumDialog == null) {
            mVerifyPhoneNumDialog = DialogUtils.showBindVerifyPhoneNumDialog(mContext, oldPhone, verifycode_listener);
        }
    }

    private void dismissVerifyPhoneNumDialog() {
        try {
            // The reference is cleared only after the dialog is actually dismissed. Any exception
            // is printed and swallowed so the flow carries on.
            if (DialogUtils.checkContext(mContext) && mVerifyPhoneNumDialog != null && mVerifyPhoneNumDialog.isShowing()) {
                mVerifyPhoneNumDialog.dismiss();
                mVerifyPhoneNumDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户输入新手机号 dialog
     */
    private void showInputPhoneNumDialog() {
        // No reference is kept, so each call builds a new dialog. Before any number is entered,
        // tmpPhoneNum is null.
        DialogUtils.showBindInputPhoneNumDialog(mContext, tmpPhoneNum, input_pn_listener);
    }

    /**
     * Shared by both code-request call sites; both callbacks are empty, so send results are not
     * surfaced.
     */
    private HttpListener verify_code_listener = new HttpListener() {
        @Override
        public void onFailed(int code, String msg) {

        }

        @Override
        public void onSuccess(int code, JSONObject object, String msg) {

        }
    };

    /**
     * 用户输入验证码 dialog
     */
    private void showInputVerifyCodeDialog() {
        // An existing code dialog is reused, but a fresh code request is sent on every call.
        if (mInputVCView == null) {
            mInputVCView = DialogUtils.showBindInputVerifyCodeDialog(mContext, tmpPhoneNum, input_vc_listener);
        }
        BindRequestUtils.sendVerifyCodeRequest(tmpPhoneNum, verify_code_listener);
    }

    private void dismissInputVcDialog() {
        try {
            // Clearing the reference lets the next showInputVerifyCodeDialog build a fresh dialog.
            if (DialogUtils.checkContext(mContext) && mInputVCView != null) {
                mInputVCView.dismissDialog();
                mInputVCView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finish(int resultCode) {
        // With a non-Activity context, nothing is set or finished.
        if (mContext instanceof Activity) {
            ((Activity) mContext).setResult(resultCode);
            ((Activity) mContext).finish();
        }
    }

}
