/*
 * Drives MiGamePlatform under Robolectric the way a game calls it, against the server that
 * AppStart.launch starts in-process. Each SDKListener callback appends a short string to results,
 * so a test checks the whole sequence of outcomes with one toString comparison. setUp drains the
 * game's own started activities and clears the stored token; init and signedIn then bring the SDK
 * to a known state and clear results. After each call AppStart.settle runs the pending work, and
 * started pops the next started intent and builds that activity, because Robolectric does not
 * launch it by itself.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalratix.stub.MgpRoutes;
import com.jalratix.stub.SdkServer;
import com.tencent.tauth.AuthActivity;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.platformsdk.PlatformProxy;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import org.cocos2dx.javascript.AppStart;
import org.json.JSONObject;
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

/** MiGamePlatform's jobs as a game calls them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MiGamePlatformTest {
    /**
     * These are shared with AppStart and reassigned in every setUp; lastReceived reads the
     * requests the server has recorded.
     */
    private static SdkServer server;
    private static MgpRoutes routes;
    private Activity game;
    /**
     * Holds outcomes in callback order, such as "login 51001 22" or "pay 52003".
     */
    private final List<String> results = new ArrayList<>();

    private final SDKListener listener = new SDKListener() {
        public void onInitResult(int code, String msg) { results.add("init " + code); }
        // The user's channel id is appended only when a user is passed, so a cancel with a user
        // reads "login 51003 100" and one without reads "login 51002".
        public void onLoginResult(int code, MiGameUser user) { results.add("login " + code + (user == null ? "" : " " + user.getChannelId())); }
        public void onLogoutResult(int code, String msg) { results.add("logout " + code + " " + msg); }
        // The visitor, product and share callbacks record nothing; no test here expects them.
        public void onGenerateVisitorResult(boolean isOldVisitor, OnVisitorRegisterCallback callback) { }
        public void onPayResult(int code, int channelId, String orderId) { results.add("pay " + code); }
        public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) { }
        public void onQueryProductsResult(int code, Map<String, MiGameProduct> products) { }
        public void onShareResult(int code, String msg) { }
    };

    @Before
    public void setUp() throws Exception {
        game = AppStart.launch(); // it starts the server stand-in and points the SDK's debug file at it
        server = AppStart.server;
        routes = AppStart.mgp;
        // Empties the queue of started intents so that later getNextStartedActivity calls see only
        // what the test starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the game's own start (its permission request) is not looked at here
        }
        // Clears the stored user so a session from an earlier test cannot make login refresh
        // instead of showing the login screen.
        MiToken.reset();
    }

    /**
     * Runs init and answers the consent dialog by button id, then clears results so tests see only
     * their own outcomes and not the init code.
     */
    private void init(boolean accept) {
        MiGamePlatform.getInstance().init(game, listener);
        AppStart.settle();
        click(ShadowDialog.getLatestDialog(), accept ? "btn_apply_accepted" : "btn_apply_decline");
        results.clear();
    }

    /** init, then an external sign-in (channel 22) as the signed-in user. */
    private void signedIn() {
        init(true);
        MiGamePlatform.getInstance().signInUser("game-uid-7", "game-token", "nucleus-7");
        AppStart.settle();
        // Drops the "login 51001 22" that the sign-in produced.
        results.clear();
    }

    /**
     * Finds a view by its resource name, resolved at run time in the host's package. host must be
     * a Dialog or an Activity, because any other type fails the cast; an unknown name gives id 0,
     * so the lookup finds nothing.
     */
    private static View view(Object host, String idName) {
        Context context = host instanceof Dialog ? ((Dialog) host).getContext() : (Activity) host;
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return host instanceof Dialog ? ((Dialog) host).findViewById(id) : ((Activity) host).findViewById(id);
    }

    private static void click(Object host, String idName) {
        view(host, idName).performClick();
        // Settles after the click so the handler's requests and callbacks finish before the caller
        // asserts.
        AppStart.settle();
    }

    /**
     * Takes the next started intent, checks that it targets type, and builds that activity from
     * it. If nothing was started the intent is null and getComponent throws, so call this only
     * after the SDK has started a screen.
     */
    private <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    /**
     * Looks a string resource up by name so expected toast texts follow the app's resources.
     */
    private static String string(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * An order with money 600; the pay test expects the payments screen to show it as CNY6.0.
     */
    private static MiGameOrder order() {
        MiGameOrder order = new MiGameOrder();
        order.setProductId("gem60");
        order.setProductName("Gem");
        order.setProductDesc("60 gems");
        order.setMoney("600");
        order.setCurrencyType("CNY");
        order.setCpOrderId("cp-1");
        return order;
    }

    /**
     * Returns the body of the latest request the server got on path, or null if there was none.
     */
    private static JSONObject lastReceived(String path) {
        List<SdkServer.Request> list = server.received(path);
        return list.isEmpty() ? null : list.get(list.size() - 1).data;
    }

    /**
     * Declining consent makes init report 51812, and a later login reports 51002 with no user.
     */
    @Test
    public void refusedPrivacyEndsInitWith51812AndBlocksLogin() {
        MiGamePlatform.getInstance().init(game, listener);
        AppStart.settle();
        click(ShadowDialog.getLatestDialog(), "btn_apply_decline");
        MiGamePlatform.getInstance().login(game);
        AppStart.settle();
        assertEquals("[init 51812, login 51002]", results.toString());
    }

    @Test
    public void loginUserListsTheChannelsAndClosingCancels() throws Exception {
        init(true);
        MiGamePlatform.getInstance().loginUser(game);
        AppStart.settle();
        UserActivity screen = started(game, UserActivity.class);
        RecyclerView channels = (RecyclerView) view(screen, "rv_login_third_container");
        assertEquals(3, channels.getAdapter().getItemCount()); // Mi passport (10), WeChat (4), QQ (5); 23 has its own one-tap row
        assertEquals(View.VISIBLE, view(screen, "login_sign_container_root").getVisibility());
        // The sign-in list section is visible and has exactly one entry.
        assertEquals(1, ((ListView) view(screen, "lv_login_sign_container")).getCount());
        click(screen, "btn_login_new_close");
        assertTrue(screen.isFinishing());
        // Closing the screen finishes it and cancels with 51003; the callback still gets a user,
        // whose channel id is 100.
        assertEquals("[login 51003 100]", results.toString());
    }

    @Test
    public void loginRefreshesAStoredSessionOrShowsTheLoginScreen() throws Exception {
        init(true);
        MiGamePlatform.getInstance().login(game);
        AppStart.settle();
        // With no stored session, login opens UserActivity instead of refreshing.
        assertEquals(UserActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        MiGamePlatform.getInstance().signInUser("game-uid-3", "game-token", "nucleus-3");
        AppStart.settle();
        // Kept to show that the refresh issues a new server token.
        String firstToken = MiToken.getInstance().getServerToken();
        MiGamePlatform.getInstance().login(game);
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the loading screen's delay
        AppStart.settle();
        // One result comes from signInUser and one from the refreshed login; both are channel 22,
        // the external sign-in's channel.
        assertEquals("[login 51001 22, login 51001 22]", results.toString());
        // The refresh request names the stored user's id, and afterwards the server holds a
        // session for the new token.
        assertEquals(MiToken.getInstance().getUserId(), lastReceived("/user/v3/refreshToken").getLong("userId"));
        assertFalse(firstToken.equals(MiToken.getInstance().getServerToken()));
        assertTrue(routes.session(MiToken.getInstance().getServerToken()) != null);
    }

    @Test
    public void expiredRefreshTokenClearsTheUserAndShowsTheLoginScreen() throws Exception {
        signedIn();
        // Changes the session's refresh token on the server side, so the stored one no longer
        // matches and the refresh is refused.
        routes.session(MiToken.getInstance().getServerToken()).refreshToken = "revoked";
        MiGamePlatform.getInstance().login(game);
        AppStart.settle();
        assertEquals(string(game, "migame_refreshtoken_expire"), ShadowToast.getTextOfLatestToast());
        assertEquals(UserActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // A refused refresh clears the stored user and reports nothing to the listener.
        assertNull(MiToken.getInstance());
        assertEquals("[]", results.toString());
    }

    /** The QQ row's button on the 关联账号 screen. */
    private static TextView qqButton(UserActivity accounts) {
        RecyclerView rows = (RecyclerView) view(accounts, "migame_recycler_view");
        int name = accounts.getResources().getIdentifier("migame_tv_name", "id", accounts.getPackageName());
        // Scans the rows by their name label. findViewHolderForAdapterPosition gives null for a
        // row that is not laid out, so every row must fit on screen; with no QQ row the method
        // returns null.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if ("QQ".equals(((TextView) row.findViewById(name)).getText().toString())) {
                return row.findViewById(accounts.getResources().getIdentifier("migame_bind", "id", accounts.getPackageName()));
            }
        }
        return null;
    }

    @Test
    public void userCenterShowsTheUserAndModulesAndLinksQQ() throws Exception {
        signedIn();
        MiGamePlatform.getInstance().openUserCenter(game);
        AppStart.settle();
        UserCenterActivity center = started(game, UserCenterActivity.class);
        // The nickname is the third argument of signInUser, and the uid shown is the server's user
        // id.
        assertEquals("nucleus-7", ((TextView) view(center, "tv_account_nickname")).getText().toString());
        assertEquals(String.valueOf(MiToken.getInstance().getUserId()), ((TextView) view(center, "tv_account_uid")).getText().toString());
        RecyclerView modules = (RecyclerView) view(center, "rv_center_container");
        assertEquals(2, modules.getAdapter().getItemCount()); // 7001 and 7003; 7002 is for platform accounts only

        // another device, so a QQ account that no other test has signed in with
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "qq-link-device");
        modules.findViewHolderForAdapterPosition(0).itemView.performClick(); // 7001, 关联账号
        AppStart.settle();
        UserActivity accounts = started(center, UserActivity.class);
        // 关联 marks an unlinked channel; after linking, the same button reads 已关联.
        assertEquals("关联", qqButton(accounts).getText().toString());
        qqButton(accounts).performClick();
        AppStart.settle();
        // The QQ button starts an activity for result; the test builds it from its intent, presses
        // its confirm button, and hands its result back to the accounts screen by hand.
        ShadowActivity.IntentForResult qq = shadowOf(accounts).getNextStartedActivityForResult();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, qq.intent).setup().get();
        auth.findViewById(android.R.id.button1).performClick();
        shadowOf(accounts).receiveResult(qq.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        AppStart.settle();
        // After the bind request for channel 5, the accounts screen finishes with code 50006.
        assertEquals(50006, shadowOf(accounts).getResultIntent().getIntExtra("code", 0));
        assertEquals(5, lastReceived("/user/v3/platformAccountBind").getInt("channelId"));

        // Reopening the accounts screen from the center shows QQ as linked.
        modules.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.settle();
        assertEquals("已关联", qqButton(started(center, UserActivity.class)).getText().toString());
    }

    @Test
    public void payListsThePaymentsAndClosingCancels() throws Exception {
        signedIn();
        MiGamePlatform.getInstance().pay(game, order());
        AppStart.settle();
        // pay first runs a recharge limit check, sending the order's money as given: 600.
        assertEquals(600, lastReceived("/order/v3/rechargeLimitCheck").getInt("money"));
        PurchaseActivity payments = started(game, PurchaseActivity.class);
        assertEquals("CNY6.0", ((TextView) view(payments, "tv_pay_price")).getText().toString());
        // There are two payment rows; the next test shows that row 1 is channel 11.
        assertEquals(2, ((RecyclerView) view(payments, "rv_pay_container")).getAdapter().getItemCount());
        click(payments, "btn_pay_close");
        // Closing the payments screen reports a cancel, 52003.
        assertEquals("[pay 52003]", results.toString());
    }

    @Test
    public void choosingAPaymentCreatesTheOrderThatStaysUnpaid() throws Exception {
        signedIn();
        MiGamePlatform.getInstance().pay(game, order());
        AppStart.settle();
        PurchaseActivity payments = started(game, PurchaseActivity.class);
        RecyclerView list = (RecyclerView) view(payments, "rv_pay_container");
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // Alipay (11)
        AppStart.settle();
        JSONObject created = lastReceived("/order/v3/createOrder");
        // The order is created for the chosen channel and keeps the game's cpOrderId.
        assertEquals(11, created.getInt("channelId"));
        assertEquals("cp-1", created.getString("cpOrderId"));
        // Creating the order ends this flow with 52002 in the listener.
        assertEquals("[pay 52002]", results.toString());
    }

    @Test
    public void payNeedsASignedInUser() throws Exception {
        init(true);
        MiGamePlatform.getInstance().pay(game, order());
        AppStart.settle();
        // Without a stored user, pay fails at once with 52002 and opens no screen.
        assertEquals("[pay 52002]", results.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheStoredUser() throws Exception {
        signedIn();
        // logout passes the game's code and message straight through to onLogoutResult.
        MiGamePlatform.getInstance().logout(51013, "bye");
        AppStart.settle();
        assertEquals("[logout 51013 bye]", results.toString());
        assertNull(MiToken.getInstance());
        MiGamePlatform.getInstance().openUserCenter(game);
        AppStart.settle();
        // With the user cleared, openUserCenter starts no screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void signInUserLogsInWithChannel22AndAnEmptyTokenOnlyLogs() throws Exception {
        init(true);
        // An empty token produces no login callback to the game.
        MiGamePlatform.getInstance().signInUser("game-uid-1", "", "nucleus-1");
        AppStart.settle();
        assertEquals("[]", results.toString());
        MiGamePlatform.getInstance().signInUser("game-uid-1", "game-token", "nucleus-1");
        AppStart.settle();
        assertEquals("[login 51001 22]", results.toString());
        JSONObject sent = lastReceived("/user/v3/login");
        assertEquals(22, sent.getInt("channelId"));
        // The game's uid is sent in the extension's userId.
        assertEquals("game-uid-1", sent.getJSONObject("extension").getString("userId"));
    }

    @Test
    public void platformScreensCheckTheirFormsAndEndInTheNetworkTip() throws Exception {
        // The platform screens run without a listener; each check below ends in a toast.
        PlatformProxy.getInstance().init(game, null);
        PlatformProxy.getInstance().login(game);
        Activity login = started(game, com.xiaomi.mgp.sdk.platformsdk.activity.PFLoginActivity.class);
        click(login, "pf_login_btn_confirm");
        // Confirming with empty fields shows the account error toast.
        assertEquals(string(game, "pf_tips_login_account_error"), ShadowToast.getTextOfLatestToast());
        ((EditText) view(login, "pf_login_edit_account")).setText("player01");
        ((EditText) view(login, "pf_login_edit_password")).setText("secret12");
        click(login, "pf_login_btn_confirm");
        // Settles up to 100 times until the network error toast shows, so a login that never ends
        // fails at the assert instead of hanging.
        for (int i = 0; i < 100 && !string(game, "pf_tips_network_error").equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppStart.settle();
        }
        assertEquals(string(game, "pf_tips_network_error"), ShadowToast.getTextOfLatestToast());

        PlatformProxy.getInstance().register(game);
        Activity register = started(game, com.xiaomi.mgp.sdk.platformsdk.activity.PFRegisterActivity.class);
        ((EditText) view(register, "pf_register_edit_account")).setText("player01");
        ((EditText) view(register, "pf_register_edit_password")).setText("secret12");
        ((EditText) view(register, "pf_register_edit_again_password")).setText("secret13");
        click(register, "pf_register_btn_confirm");
        // Register rejects a second password that differs from the first.
        assertEquals(string(game, "pf_tips_register_password_match_error"), ShadowToast.getTextOfLatestToast());

        PlatformProxy.getInstance().modify(game);
        Activity modify = started(game, com.xiaomi.mgp.sdk.platformsdk.activity.PFModifyActivity.class);
        ((EditText) view(modify, "pf_modify_edit_old_password")).setText("secret12");
        ((EditText) view(modify, "pf_modify_edit_new_password")).setText("secret34");
        ((EditText) view(modify, "pf_modify_edit_again_password")).setText("secret35");
        click(modify, "pf_modify_btn_submit");
        // Modify rejects a repeated new password that differs from the new one.
        assertEquals(string(game, "pf_tips_modify_twice_pwd_error"), ShadowToast.getTextOfLatestToast());
    }
}
