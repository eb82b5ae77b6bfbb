/*
 * Robolectric tests that run phone-number login through LoginModule.login as a host would. The
 * request helper is replaced by one that records the mobile, area code and code it is asked to
 * send and keeps the OnRequestListener, so each test answers as the server by calling that
 * listener. login() sets up the module for one oauth channel, started() pops and builds the
 * activity the login launched, and dialogs are read through ShadowDialog after the main looper is
 * idled. Channel 23003 leads to the SMS code screens, 23002 to SYOauthActivity and 23001 to a page
 * shown as a dialog.
 */
package com.peldadex.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalratix.mi.R;
import com.peldadex.sdk.module.login.activity.SYOauthActivity;
import com.peldadex.sdk.module.login.activity.VCOauthActivity;
import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The phone-number login, driven through LoginModule as MobileLogin drives it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * These stay null until the helper receives a request; one test asserts mobile is still null
     * to prove no code was requested.
     */
    private String mobile, areaCode, verifyCode, result;
    private JSONObject data;
    /**
     * Each helper call overwrites this, so it holds only the latest request's listener and a test
     * always answers the most recent request.
     */
    private OnRequestListener pending;

    /** MobileLogin's host helper: keeps each request so a test can answer it as the server would. */
    private final RequestHelperCallback helper = new RequestHelperCallback() {
        // Web page requests are ignored, since none of these tests follows one.
        public void requestBrowseWeb(String url, JSONObject extra, int requestCode) {
        }

        public void requestVerifyCode(String m, String a, OnRequestListener l) {
            mobile = m;
            areaCode = a;
            pending = l;
        }

        // The check-phone request carries the whole code assembled from the code boxes, which is
        // how the tests read what was typed or pasted.
        public void requestCheckPhone(String m, String code, OnRequestListener l) {
            mobile = m;
            verifyCode = code;
            pending = l;
        }
    };

    /**
     * Each outcome becomes "success <code>", "failed <code>" or "cancel <code> <msg>", which the
     * tests compare verbatim. A success also keeps its data so its fields can be checked.
     */
    private final OnLoginCallback callback = new OnLoginCallback() {
        public void onLoginSuccess(int code, JSONObject d, String msg) {
            result = "success " + code;
            data = d;
        }

        public void onLoginFailed(int code, String msg, String detail) {
            result = "failed " + code;
        }

        public void onLoginCancel(int code, String msg) {
            result = "cancel " + code + " " + msg;
        }
    };

    private Activity login(int channel, String oauthAppId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // oauthAppId may be null. For channel 23002 that makes the one-tap path fail and go
        // straight to SMS login, as one test shows.
        LoginModule.getInstance().init(host, new SetupConfig.Builder("2882303761517", "5401751")
                .setOauthChannel(channel).setOauthAppId(oauthAppId).setOauthAppKey("key")
                .setDebugEnable(true).create());
        // The helper is registered before login so that the first request already reaches it.
        LoginModule.getInstance().registerRequestHelper(helper);
        LoginModule.getInstance().login(host, callback);
        // Runs the work login posted to the main thread, such as starting the next activity or
        // showing a dialog, before the test looks for it.
        idle();
        return host;
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // launched screen. If nothing was started, the getComponent call fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and dialogs
        // exist.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Phone dialog: enters the number and taps "get code"; returns the dialog now on top. */
    private static Dialog enterNumber(Dialog phone, String number) {
        ((EditText) phone.findViewById(R.id.et_phone_input)).setText(number);
        // After a rejected number no new dialog appears, so the dialog returned is the phone
        // dialog itself, which the pattern test relies on.
        phone.findViewById(R.id.btn_sign_in).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog d, String digits) {
        EditText edit = d.findViewById(R.id.mp_verifycode_edit);
        for (char c : digits.toCharArray()) {
            // Each setText replaces the whole text with one character, which the code view moves
            // into its next box; typing "123456" fills six boxes one at a time.
            edit.setText(String.valueOf(c));
        }
    }

    private Dialog codeDialog() {
        // A well-formed number is entered so the module asks for a code and shows the code dialog.
        started(login(23003, null), VCOauthActivity.class);
        return enterNumber(ShadowDialog.getLatestDialog(), "13812345678");
    }

    @Test
    public void smsLoginSendsCodeChecksPhoneAndClosesOnCodeOne() throws Exception {
        VCOauthActivity vc = started(login(23003, null), VCOauthActivity.class);
        Dialog phone = ShadowDialog.getLatestDialog();
        assertEquals("手机验证码登录", text(phone, R.id.tv_input_pn_title));

        Dialog code = enterNumber(phone, "13812345678");
        // The phone dialog closes as the code dialog opens.
        assertFalse(phone.isShowing());
        assertEquals("验证码已发送至 13812345678", text(code, R.id.tv_phone_send_tip));
        // The module adds area code 86 on its own.
        assertEquals("13812345678 86", mobile + " " + areaCode);
        // A send-code reply of 1 only confirms with a toast; the code dialog stays up for input.
        pending.onVerifyCodeFinished(1, new JSONObject(), "request verifyCode success");
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());

        type(code, "123456");
        assertEquals("123456", verifyCode);
        // Reply 1 with state true and the same mobile ends the flow: the code dialog closes and
        // VCOauthActivity finishes.
        pending.onCheckPhoneFinished(1, new JSONObject().put("state", true).put("mobile", mobile), "ok");
        assertFalse(code.isShowing());
        assertTrue(vc.isFinishing());
    }

    @Test
    public void aPastedCodeFillsOnlyTheBoxesLeft() {
        Dialog code = codeDialog();
        type(code, "12");
        ((EditText) code.findViewById(R.id.mp_verifycode_edit)).setText("345678");
        // With "12" already in two boxes, pasting "345678" fills only the four boxes left, so the
        // check sends 12 + 3456 = "123456" and the trailing "78" is dropped.
        assertEquals("123456", verifyCode);
    }

    @Test
    public void numberOutsideThePatternShowsTipAndRequestsNothing() {
        started(login(23003, null), VCOauthActivity.class);
        Dialog phone = ShadowDialog.getLatestDialog();
        TextView tip = phone.findViewById(R.id.tv_phone_tips);
        // "12812345678" and the ten-digit "1381234567" are both rejected: the phone dialog stays
        // on top and its tip shows.
        for (String bad : new String[]{"12812345678", "1381234567"}) {
            assertEquals(phone, enterNumber(phone, bad));
            assertEquals(bad, View.VISIBLE, tip.getVisibility());
        }
        ((EditText) phone.findViewById(R.id.et_phone_input)).setText("19912345678");
        // Changing the text to a number the dialog accepts hides the tip again, with no click
        // needed.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertNull(mobile);
    }

    @Test
    public void sendCodeRepliesShowTheirToasts() {
        codeDialog();
        // Each send-code error code has its own toast, and a null data object with an empty
        // message is handled.
        pending.onVerifyCodeFinished(7001, null, "");
        assertEquals("手机号输入错误", ShadowToast.getTextOfLatestToast());
        pending.onVerifyCodeFinished(7003, null, "");
        assertEquals("验证码获取次数超限，请明天再尝试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredOrWrongCodeShowsTipUntilADigitIsDeleted() {
        Dialog code = codeDialog();
        TextView tip = code.findViewById(R.id.tv_verify_code_tips);
        type(code, "123456");
        // Code 2005 shows its toast and the tip but leaves the code dialog open for another try.
        pending.onCheckPhoneFinished(2005, null, "");
        assertEquals("验证码已过期,请重新获取", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(code.isShowing());

        // a soft keyboard's backspace removes the last digit and hides the tip
        ((EditText) code.findViewById(R.id.mp_verifycode_edit)).onCreateInputConnection(new EditorInfo())
                .deleteSurroundingText(1, 0);
        // Deleting through the input connection, as a keyboard does, both empties the last box and
        // hides the tip.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        type(code, "7");
        // One new digit refills only the sixth box, so the next check sends "123457".
        assertEquals("123457", verifyCode);
        pending.onCheckPhoneFinished(2006, null, "");
        assertEquals("验证码不匹配,请输入正确的验证码或手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isShowing());
    }

    @Test
    public void backFromCodeReopensPrefilledNumberAndCloseCancels() {
        Dialog code = codeDialog();
        // Back from the code dialog reopens the phone dialog with the number already filled in.
        code.findViewById(R.id.btn_verify_code_back).performClick();
        idle();
        Dialog phone = ShadowDialog.getLatestDialog();
        assertFalse(code.isShowing());
        assertEquals("13812345678", text(phone, R.id.et_phone_input));

        phone.findViewById(R.id.btn_sign_in_close).performClick();
        // Closing the phone dialog reports cancel with the channel and the message "verifyCode
        // close".
        assertEquals("cancel 23003 verifyCode close", result);
        assertFalse(phone.isShowing());
    }

    @Test
    public void shanyanNeedsTheAgreementTickThenItsTokenLogsIn() throws Exception {
        SYOauthActivity sy = started(login(23002, "sy-app"), SYOauthActivity.class);
        // The one-tap screen shows the masked number and the operator line before any click.
        assertEquals("138****0000", ((TextView) sy.findViewById(R.id.tv_oauth_mobile)).getText().toString());
        assertEquals("中 国 移 动 提 供 认 证 服 务", ((TextView) sy.findViewById(R.id.tv_oauth_operator)).getText().toString());

        sy.findViewById(R.id.btn_oauth_quick).performClick();
        // Without the agreement box ticked, the quick button shows a toast and reports nothing to
        // the callback.
        assertEquals("请阅读并勾选页面协议", ShadowToast.getTextOfLatestToast());
        assertNull(result);
        sy.findViewById(R.id.cb_oauth_check_click).performClick();
        sy.findViewById(R.id.btn_oauth_quick).performClick();
        // Once the box is ticked, login succeeds with loginType flashMobile and a non-empty token,
        // and the screen finishes.
        assertEquals("success 23002", result);
        assertEquals("flashMobile", data.getString("loginType"));
        assertFalse(data.getString("token").isEmpty());
        assertTrue(sy.isFinishing());
    }

    @Test
    public void shanyanOtherWayOrFailedPrefetchFallsBackToSmsLogin() {
        Activity host = login(23002, "sy-app");
        // The other-way button on SYOauthActivity starts VCOauthActivity from the host.
        started(host, SYOauthActivity.class).findViewById(R.id.btn_sign_other).performClick();
        started(host, VCOauthActivity.class);
        // without an oauth app id the Shanyan init fails, so login goes straight to the SMS login
        started(login(23002, null), VCOauthActivity.class);
        // Neither fallback reports a result, so the callback is left untouched.
        assertNull(result);
    }

    @Test
    public void neteaseTokenLogsInAndOtherWayFallsBackAndCloseCancels() throws Exception {
        login(23001, "ne-business");
        Dialog page = ShadowDialog.getLatestDialog();
        // This channel's page is a dialog whose views are found by text and type rather than by R
        // ids.
        assertFalse(find(page, "138****0000").isEmpty());
        // The first CheckBox in the page is the agreement box, ticked before the login label is
        // tapped.
        first(page.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        find(page, "本机号码一键登录").get(0).performClick();
        assertEquals("success 23001", result);
        assertEquals("neteasy", data.getString("loginType"));
        assertFalse(page.isShowing());

        Activity host = login(23001, "ne-business");
        // The other-way button does have an R id and starts VCOauthActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign_other).performClick();
        started(host, VCOauthActivity.class);

        login(23001, "ne-business");
        // The first ImageButton in the page is its close button, and tapping it reports cancel
        // 23001 with "neteasy close".
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageButton.class).performClick();
        assertEquals("cancel 23001 neteasy close", result);
    }

    private static ArrayList<View> find(Dialog d, String text) {
        ArrayList<View> out = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case,
        // so a longer label still matches.
        d.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out;
    }

    private static <T extends View> T first(View v, Class<T> type) {
        // Depth-first search in child order, with each view tested before its children; null means
        // no view of that type is under v.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
