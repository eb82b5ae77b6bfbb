/*
 * Exercises the login and pay plugins, the consent dialog, the login-channel cache and WeChat's
 * callbacks through MiGamePlatform, against the server that AppStart.launch starts. Each test
 * empties the server's loginConfig array before and after running, so the only channels it sees
 * are those it adds. Outcomes reach results through the listener. await settles the app and
 * advances the main looper's clock until a condition holds, because background requests and
 * loading screens outlast one settle. wechatAnswers sends WeChat's responses through the OpenSDK's
 * envelope, and QQ's AuthActivity is built and its result passed back by hand.
 */
package com.xiaomi.mgp.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.jalratix.mi.wxapi.WXEntryActivity;
import com.jalratix.mi.wxapi.WXPayEntryActivity;
import com.jalratix.mi.wxapi.WXShare;
import com.jalratix.stub.MgpRoutes;
import com.jalratix.stub.PluginRoutes;
import com.jalratix.stub.SdkServer;
import com.peldadex.sdk.module.login.R;
import com.peldadex.sdk.module.login.activity.SYOauthActivity;
import com.peldadex.sdk.module.login.activity.VCOauthActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tauth.AuthActivity;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannelsConfig;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.cocos2dx.javascript.AppStart;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The login and pay plugins, consent and WeChat's callbacks, as a game calls MiGamePlatform. */
@RunWith(RobolectricTestRunner.class)
public class LoginPayPluginsTest {
    /**
     * These are taken from AppStart in every setUp; plugins exposes the SMS codes the server sent.
     */
    private static SdkServer server;
    private static MgpRoutes routes;
    private static PluginRoutes plugins;
    private Activity game;
    private final List<String> results = new ArrayList<>();

    private final SDKListener listener = new SDKListener() {
        public void onInitResult(int code, String msg) { results.add("init " + code); }
        // Login records the channel and the user id, so loggedIn can build the expected text.
        public void onLoginResult(int code, MiGameUser user) { results.add("login " + code + (user == null ? "" : " " + user.getChannelId() + " " + user.getUserId())); }
        public void onLogoutResult(int code, String msg) { }
        public void onGenerateVisitorResult(boolean isOldVisitor, OnVisitorRegisterCallback callback) { }
        // Pay records the channel id too, for example "pay 52001 11" for Alipay.
        public void onPayResult(int code, int channelId, String orderId) { results.add("pay " + code + " " + channelId); }
        public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) { }
        public void onQueryProductsResult(int code, Map<String, MiGameProduct> products) { }
        public void onShareResult(int code, String msg) { }
    };

    @Before
    public void setUp() throws Exception {
        game = AppStart.launch(); // it starts the server stand-in and points the SDK's debug file at it
        server = AppStart.server;
        routes = AppStart.mgp;
        plugins = AppStart.plugins;
        // loginConfig is a JSONArray with no clear method, so entries are removed from the front
        // until it is empty.
        while (routes.loginConfig.length() > 0) {
            routes.loginConfig.remove(0);
        }
        // Empties the queue of started intents so later reads see only what the test starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the game's own start is not looked at here
        }
        MiToken.reset();
    }

    @After
    public void tearDown() {
        // PayTask.payer is static, so a payer set by one test would otherwise answer the Alipay
        // calls of the next.
        PayTask.payer = null;
        while (routes.loginConfig.length() > 0) {
            routes.loginConfig.remove(0);
        }
    }

    /** Settles until done: background requests may outlast one settle, and a login's result waits behind its loading screen. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Runs at most 40 rounds, each a settle plus one second of main-looper time. It returns
        // quietly on timeout and leaves the caller's assert to report the failure.
        for (int i = 0; i < 40 && !done.call(); i++) {
            AppStart.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void awaitResult() throws Exception {
        await(() -> !results.isEmpty());
    }

    private void init() throws Exception {
        // Counted before init so the wait below looks only at the requests this init makes.
        final int asked = server.received("/user/config").size();
        MiGamePlatform.getInstance().init(game, listener);
        AppStart.settle();
        ShadowDialog.getLatestDialog().findViewById(id(game, "btn_apply_accepted")).performClick();
        // the SDK's config and the login channels (MobileLogin) are fetched at init
        await(() -> server.received("/user/config").size() >= asked + 2);
        AppStart.settle();
        // Clears init's own 51810 so tests see only their own outcomes.
        results.clear();
    }

    private void loginChannel(int channelId) {
        // Logs in through the named channel id; the ids used here are 10, 5, 23 and 4.
        MiGamePlatform.getInstance().loginChannelUser(game, channelId);
        AppStart.settle();
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static JSONObject lastReceived(String path) {
        List<SdkServer.Request> list = server.received(path);
        return list.isEmpty() ? null : list.get(list.size() - 1).data;
    }

    /** "login 51001 channel userId" for the session the server made last. */
    private static String loggedIn(int channelId) {
        // Reads the stored token at call time, so call it only after the login has finished.
        return "login 51001 " + channelId + " " + MiToken.getInstance().getUserId();
    }

    /** WeChat's part: it starts the entry activity with the response in the OpenSDK's signed envelope, from WeChat. */
    private <T extends Activity> T wechatAnswers(Class<T> entry, BaseResp resp) {
        MMessageActV2.Args envelope = new MMessageActV2.Args();
        // The envelope targets the app's own entry class, as a response from WeChat would.
        envelope.targetPkgName = game.getPackageName();
        envelope.targetClassName = entry.getName();
        envelope.bundle = new Bundle();
        // resp.toBundle writes the response fields that the entry activity reads back.
        resp.toBundle(envelope.bundle);
        MMessageActV2.send(game, envelope);
        // The started intent is taken back and given the OpenSDK's token extra before the entry
        // activity is built from it.
        Intent fromWechat = shadowOf(game).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        T activity = Robolectric.buildActivity(entry, fromWechat).setup().get();
        AppStart.settle();
        return activity;
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // Uses a fixed state string; failing answers pass a null code.
        resp.state = "migame_official_sdk_login";
        return resp;
    }

    private static MiGameOrder order() {
        MiGameOrder order = new MiGameOrder();
        order.setProductId("gem60");
        order.setProductName("Gem");
        order.setProductDesc("60 gems");
        order.setMoney("600");
        order.setCurrencyType("CNY");
        order.setCpOrderId("cp-9");
        return order;
    }

    /** Signed in (channel 22), then the payments screen of an order, on the given payment's row. */
    private void payWith(int position) throws Exception {
        init();
        MiGamePlatform.getInstance().signInUser("game-uid-9", "game-token", "nucleus-9");
        awaitResult();
        results.clear();
        MiGamePlatform.getInstance().pay(game, order());
        // peek leaves the intent in the queue for the next line to take.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        PurchaseActivity payments = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        AppStart.settle();
        RecyclerView list = payments.findViewById(id(game, "rv_pay_container"));
        // Row 0 is WeChat Pay (channel 4) and row 1 is Alipay (channel 11), as the pay tests show.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppStart.settle();
    }

    // ---- job 1: consent on first init ----

    @Test
    public void consentIsAskedOnceThenInitGoesStraightThrough() throws Exception {
        MiGamePlatform.getInstance().init(game, listener);
        AppStart.settle();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The details link opens WebviewActivity while the dialog stays up, and nothing is
        // reported yet.
        consent.findViewById(id(game, "text_multiple_details")).performClick();
        AppStart.settle();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(consent.isShowing());
        assertEquals("[]", results.toString());

        final int grants = server.received("/user/private-grant").size();
        consent.findViewById(id(game, "btn_apply_accepted")).performClick();
        // Accepting sends a private-grant request with collectAuthorization 1.
        await(() -> server.received("/user/private-grant").size() > grants);
        assertEquals(1, lastReceived("/user/private-grant").getInt("collectAuthorization"));
        int shown = ShadowDialog.getShownDialogs().size();
        MiGamePlatform.getInstance().init(game, listener);
        AppStart.settle();
        // A second init shows no new dialog, so consent is asked only once.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("[init 51810, init 51810]", results.toString());
    }

    // ---- job 2: login per channel ----

    @Test
    public void miPassportLoginSendsTheOAuthCodeAndCancelEndsIn51003() throws Exception {
        init();
        for (int i = 1; i <= 2; i++) { // a new code each time, for the device's one Xiaomi account
            // A final copy of i for the lambda.
            final int logins = i;
            // Each round answers the channel's dialog with its positive button.
            loginChannel(10);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> results.size() == logins);
        }
        JSONObject sent = lastReceived("/user/v3/login");
        assertEquals(10, sent.getInt("channelId"));
        // The OAuth code sent in the extension is 32 characters long.
        assertEquals(32, sent.getJSONObject("extension").getString("code").length());
        assertEquals("[" + loggedIn(10) + ", " + loggedIn(10) + "]", results.toString());

        results.clear();
        loginChannel(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button cancels instead; the result is 51003 with no user.
        awaitResult();
        assertEquals("[login 51003]", results.toString());
    }

    @Test
    public void qqLoginAnswersThroughTheActivityResultAndBackCancels() throws Exception {
        init();
        loginChannel(5);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, started.intent).setup().get();
        auth.findViewById(android.R.id.button1).performClick();
        // The result goes to MiGameSdk.onActivityResult with the request code the plugin used.
        MiGameSdk.getInstance().onActivityResult(started.requestCode, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        awaitResult();
        JSONObject extension = lastReceived("/user/v3/login").getJSONObject("extension");
        // The extension's uid is the openid from QQ's result.
        assertEquals(shadowOf(auth).getResultIntent().getStringExtra("openid"), extension.getString("uid"));
        assertEquals("[" + loggedIn(5) + "]", results.toString());

        results.clear();
        loginChannel(5);
        started = shadowOf(game).getNextStartedActivityForResult();
        // A canceled result with no data reports 51003.
        MiGameSdk.getInstance().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        AppStart.settle();
        assertEquals("[login 51003]", results.toString());
    }

    @Test
    public void mobileLoginChecksTheSmsCodeOnTheServer() throws Exception {
        init();
        loginChannel(23);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(VCOauthActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity shows the phone-number dialog.
        Robolectric.buildActivity(VCOauthActivity.class, intent).setup();
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.et_phone_input)).setText("13912345678");
        final int sent = server.received("/user/verifyCode").size();
        phone.findViewById(R.id.btn_sign_in).performClick();
        await(() -> server.received("/user/verifyCode").size() == sent + 1);
        // The code the server made for this number.
        String code = plugins.sentCode("13912345678");
        Dialog verify = ShadowDialog.getLatestDialog();
        EditText digits = verify.findViewById(R.id.mp_verifycode_edit);

        // A code certain to differ from the real one: 111111 when the real one is 000000, and
        // 000000 otherwise.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Each setText holds a single digit, so the input is fed one digit per change.
        for (char c : wrong.toCharArray()) {
            digits.setText(String.valueOf(c));
        }
        await(() -> "验证码不匹配,请输入正确的验证码或手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码不匹配,请输入正确的验证码或手机号", ShadowToast.getTextOfLatestToast());
        // A wrong code gives a toast and no login result.
        assertEquals("[]", results.toString());

        // Going back and signing in again asks the server for a new code.
        verify.findViewById(R.id.btn_verify_code_back).performClick();
        AppStart.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign_in).performClick();
        await(() -> server.received("/user/verifyCode").size() == sent + 2);
        code = plugins.sentCode("13912345678");
        digits = ShadowDialog.getLatestDialog().findViewById(R.id.mp_verifycode_edit);
        for (char c : code.toCharArray()) {
            digits.setText(String.valueOf(c));
        }
        awaitResult();
        JSONObject extension = lastReceived("/user/v3/login").getJSONObject("extension");
        // The extension carries loginType mgpmobile and the code that was typed.
        assertEquals("mgpmobile", extension.getString("loginType"));
        assertEquals(code, extension.getString("verifyCode"));
        assertEquals("[" + loggedIn(23) + "]", results.toString());
    }

    @Test
    public void mobileLoginClosedIs51003() throws Exception {
        init();
        loginChannel(23);
        Robolectric.buildActivity(VCOauthActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign_in_close).performClick();
        AppStart.settle();
        // Closing the phone dialog reports 51003.
        assertEquals("[login 51003]", results.toString());
    }

    @Test
    public void wechatIsNotInstalledHereButItsLoginAnswersReachWechatLogin() throws Exception {
        init();
        MiGamePlatform.getInstance().init(game, listener); // a game may init again: WeChat's answers still arrive
        AppStart.settle();
        results.clear();
        loginChannel(4);
        // Without WeChat installed, channel 4 cancels with 51003 and shows an unsupported-channel
        // toast.
        assertEquals("[login 51003]", results.toString());
        assertEquals(game.getString(game.getResources().getIdentifier("migame_login_unsupport_channel", "string", game.getPackageName())),
                ShadowToast.getTextOfLatestToast());

        WXShare.api = null; // no share made yet
        results.clear();
        WXEntryActivity entry = wechatAnswers(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
        awaitResult();
        // A successful answer finishes the entry activity and logs in with WeChat's code as the
        // extension uid.
        assertTrue(entry.isFinishing());
        assertEquals("wx-code-1", lastReceived("/user/v3/login").getJSONObject("extension").getString("uid"));
        assertEquals("[" + loggedIn(4) + "]", results.toString());

        results.clear();
        wechatAnswers(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        wechatAnswers(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        // A user cancel maps to 51003 and a denied authorization to 51002.
        assertEquals("[login 51003, login 51002]", results.toString());
    }

    // ---- job 3: pay ----

    @Test
    public void alipayPaidByThePayerIsCheckedWithTheServerAnd52001() throws Exception {
        final List<String> paid = new ArrayList<>();
        // The payer reads the order id from the text between out_trade_no= and the first &, so
        // that parameter must come first; with "out_trade_no=A1&x=y" it gets A1. It marks the
        // order paid on the server and returns 9000.
        PayTask.payer = new PayTask.Payer() {
            @Override
            public String pay(String orderInfo) throws Exception {
                String orderId = orderInfo.substring("out_trade_no=".length(), orderInfo.indexOf('&'));
                routes.paid(orderId); // the payment service tells the game's server
                paid.add(orderId);
                return "9000";
            }
        };
        payWith(1);
        awaitResult();
        // After the payer, the SDK queries the server for that order id and reports 52001 on
        // channel 11.
        assertEquals(paid.get(0), lastReceived("/order/queryOrder").getString("orderId"));
        assertEquals("[pay 52001 11]", results.toString());

        results.clear();
        MiGamePlatform.getInstance().payChannel(game, 11, order()); // the game names the plugin: no payments screen
        awaitResult();
        assertEquals("[pay 52001 11]", results.toString());
        // The direct payChannel call reaches the payer a second time.
        assertEquals(2, paid.size());
    }

    @Test
    public void alipayWithoutABodyFailsBeforeThePayer() throws Exception {
        final List<String> asked = new ArrayList<>();
        PayTask.payer = new PayTask.Payer() {
            @Override
            public String pay(String orderInfo) {
                asked.add(orderInfo);
                return "9000";
            }
        };
        init();
        MiGameOrder order = order();
        // An extension holding only a prepayid, given straight to PayProxy on channel 11.
        order.setExtension("{\"prepayid\":\"p1\"}");
        final List<String> failed = new ArrayList<>();
        PayProxy.getInstance().startPayment(11, order, new PayProxy.OnPurchaseListener() {
            public void onPurchaseFailed(int channelId, int errorCode, int subErrorCode) { failed.add(channelId + " " + errorCode + " " + subErrorCode); }
            public void onPurchaseCancel(int channelId, int errorCode, int subErrorCode) { failed.add("cancel"); }
            public void onPurchaseSuccess(int channelId, int errorCode, int subErrorCode, com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase purchase) { failed.add("success"); }
        });
        AppStart.settle();
        // The payment fails with 52002 and sub-code 510052 before the payer is ever called.
        assertEquals("[11 52002 510052]", failed.toString());
        assertTrue(asked.isEmpty());
    }

    @Test
    public void wechatPayIsNotInstalledHereAndItsPayAnswerReachesWechatPay() throws Exception {
        payWith(0);
        // Without WeChat, choosing row 0 still creates the order on channel 4 but reports 52002.
        assertEquals("[pay 52002 4]", results.toString());
        JSONObject created = lastReceived("/order/v3/createOrder");
        assertEquals(4, created.getInt("channelId"));

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // nanoTime keeps this prepayId from matching any answer sent earlier.
        resp.prepayId = "wx-cancel-" + System.nanoTime();
        WXPayEntryActivity entry = wechatAnswers(WXPayEntryActivity.class, resp);
        assertTrue(entry.isFinishing());
        wechatAnswers(WXPayEntryActivity.class, resp); // the same order's answer again is dropped
        assertEquals("[pay 52002 4, pay 52003 4]", results.toString());
    }

    // ---- job 4: the login-channel list ----

    @Test
    public void channelsAreFetchedOnceThenReadFromTheCache() throws Exception {
        // Two channels, 23 and 4, with empty settings, are served to init's fetch.
        routes.loginConfig.put(new JSONObject().put("channelId", 23).put("subChannel", "").put("appid", "").put("appKey", ""));
        routes.loginConfig.put(new JSONObject().put("channelId", 4).put("subChannel", "").put("appid", "").put("appKey", ""));
        init();
        // Removing channel 4 on the server shows whether later reads come from the server or from
        // the cache.
        routes.loginConfig.remove(1);
        int asked = server.received("/user/config").size();
        final List<String> channels = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MiChannelsConfig.getInstance().getChannels(new MiChannelsConfig.OnGetChannelsCallback() {
                @Override
                public void onGetChannelsCompleted(boolean success, List<MiChannel> list) {
                    StringBuilder ids = new StringBuilder(String.valueOf(success));
                    for (MiChannel channel : list) {
                        ids.append(' ').append(channel.getChannelId());
                    }
                    channels.add(ids.toString());
                }
            });
        }
        AppStart.settle();
        // Both calls still list 23 and 4, and no new /user/config request is made, so the list is
        // cached.
        assertEquals("[true 23 4, true 23 4]", channels.toString());
        assertEquals(asked, server.received("/user/config").size());
    }

    @Test
    public void oneTapLoginsOfShanyanAndNeteaseLogInTheDevicesNumber() throws Exception {
        // Channel 23 with subChannel flashMobile makes login open SYOauthActivity.
        routes.loginConfig.put(new JSONObject().put("channelId", 23).put("subChannel", "flashMobile").put("appid", "sy-app").put("appKey", "sy-key"));
        init();
        loginChannel(23);
        SYOauthActivity shanyan = Robolectric.buildActivity(SYOauthActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Checks the agreement box, then presses the quick login button.
        shanyan.findViewById(R.id.cb_oauth_check_click).performClick();
        shanyan.findViewById(R.id.btn_oauth_quick).performClick();
        awaitResult();
        assertEquals("flashMobile", lastReceived("/user/v3/login").getJSONObject("extension").getString("loginType"));
        assertEquals("[" + loggedIn(23) + "]", results.toString());
        // The phone number the one-tap library returned is stored under "mobile".
        assertEquals(OneKeyLoginManager.phoneNumber, SharedPreferencesUtil.getInstance().getString("mobile"));
        // Kept before the next login replaces the stored token.
        final String shanyanUser = loggedIn(23);

        routes.loginConfig.getJSONObject(0).put("subChannel", "neteasy").put("appid", "ne-business");
        // Deleting the cached channel list makes the next init fetch the changed subChannel.
        MiChannelsConfig.getInstance().delete();
        MiGamePlatform.getInstance().init(game, listener); // again, with the server's channels anew
        AppStart.settle();
        results.clear();
        loginChannel(23);
        // The neteasy login shows a dialog, and its views are found by their text.
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, "《服务协议》", View.FIND_VIEWS_WITH_TEXT);
        ((CheckBox) found.get(0)).setChecked(true);
        found.clear();
        page.findViewsWithText(found, "本机号码一键登录", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        awaitResult();
        assertEquals("neteasy", lastReceived("/user/v3/login").getJSONObject("extension").getString("loginType"));
        assertEquals("[" + shanyanUser + "]", results.toString()); // the same number, the same user
    }

    // ---- job 5: the game's WeChat share calls (through the start) ----

    @Test
    public void shareCallsMeetTheMissingWechatAndAShareAnswerReachesTheGame() throws Exception {
        init(); // the SDK layer hands WeChat's answers on too: each still reaches onResp once
        AppStart.call("com.jalratix.mi.wxapi.WXShare.ImageShare(\"shot.png\", \"0\")");
        // Without WeChat installed, an image share only shows a toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        AppStart.call("com.jalratix.mi.wxapi.WXShare.StringShare()");
        AppStart.call("com.jalratix.mi.wxapi.WXShare.WebShare(\"https://game.example/invite\", \"斗地主\", \"来玩\", \"\", \"1\")");
        // Cleared so only the answers below are seen.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();

        SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatAnswers(WXEntryActivity.class, cancel);
        assertEquals("分享取消了", ShadowToast.getTextOfLatestToast());
        // A cancelled share shows a toast and calls nothing in the game.
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        wechatAnswers(WXEntryActivity.class, shared);
        // A successful share evaluates ShareSuccess() once in the game's script.
        assertEquals("[ShareSuccess()]", Cocos2dxJavascriptJavaBridge.evaluated.toString());
    }
}
