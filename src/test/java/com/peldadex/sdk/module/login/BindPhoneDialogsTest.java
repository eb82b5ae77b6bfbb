package com.peldadex.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratix.mi.R;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.widget.bind.BindInputVCView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The bind / replace phone dialogs, opened through DialogUtils as BindPhoneManager opens them. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneDialogsTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private String code, phone;
    private int codeRequests, backs;

    private final IInputVerifyCodeListener codeListener = new IInputVerifyCodeListener() {
        public void clickBackButton() {
            backs++;
        }

        public void clickVerifyCode() {
            codeRequests++;
        }

        public void inputComplete(String c) {
            code = c;
        }
    };

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void type(Dialog d, String digits) {
        EditText edit = d.findViewById(R.id.mp_verifycode_edit);
        for (char c : digits.toCharArray()) {
            edit.setText(String.valueOf(c));
        }
    }

    @Test
    public void verifyOldPhoneShowsNumberTakesSixDigitsAndResendCountsDown() {
        AlertDialog d = DialogUtils.showBindVerifyPhoneNumDialog(host, "138****1111", codeListener);
        idleFor(0);
        assertEquals("138****1111", text(d, R.id.mp_tv_verify_pn));
        type(d, "12345");
        assertNull(code);
        type(d, "67");
        assertEquals("123456", code);

        TextView resend = d.findViewById(R.id.mp_tv_verify_getcode);
        resend.performClick();
        idleFor(1);
        assertEquals(1, codeRequests);
        assertEquals("重新获取验证码 58s", resend.getText().toString());
        assertFalse(resend.isClickable());
        idleFor(60);
        assertEquals("重发验证码", resend.getText().toString());
        assertTrue(resend.isClickable());

        d.findViewById(R.id.mp_btn_verify_pn_close).performClick();
        assertEquals(1, backs);
        assertFalse(d.isShowing());
    }

    @Test
    public void newPhoneDialogHandsTheNumberOn() {
        DialogUtils.showBindInputPhoneNumDialog(host, null, new OnBindInputPnListener() {
            public void onCloseButtonClick() {
            }

            public void onGetCodeButtonClick(String phoneNum) {
                phone = phoneNum;
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("绑定新手机号", text(d, R.id.tv_input_pn_title));
        ((EditText) d.findViewById(R.id.et_phone_input)).setText("13912345678");
        d.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("13912345678", phone);
        assertFalse(d.isShowing());
    }

    @Test
    public void newPhoneCodeDialogCountsDownFromShowAndShowsTheErrorTip() {
        BindInputVCView view = DialogUtils.showBindInputVerifyCodeDialog(host, "13912345678", codeListener);
        Dialog d = ShadowDialog.getLatestDialog();
        idleFor(0);
        TextView resend = d.findViewById(R.id.tv_phone_getcode);
        assertEquals("验证码已发送至 13912345678", text(d, R.id.tv_phone_send_tip));
        assertEquals("重新获取验证码 59s", resend.getText().toString());
        type(d, "246810");
        assertEquals("246810", code);

        view.setErrorTipText("验证码错误");
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_verify_code_tips).getVisibility());
        assertEquals("验证码错误", text(d, R.id.tv_verify_code_tips));

        idleFor(60);
        assertEquals("重发验证码", resend.getText().toString());
        resend.performClick();
        idleFor(0);
        assertEquals(1, codeRequests);
        assertEquals("重新获取验证码 59s", resend.getText().toString());
    }
}
