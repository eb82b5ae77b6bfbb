/*
 * Robolectric tests that drive the SDK through MiGamePlatform as a game would, against an
 * SdkServer whose MgpRoutes and ProtectionRoutes are shaped per test before acting and whose
 * received requests are then counted and read back. setUp launches the game through AppStart,
 * drains the intents it started and resets the token; tearDown resets the protection routes,
 * empties the bind tips and stops both counting services. Most tests call init first, then sign
 * in, then wait with await, which alternates AppStart.settle with one second of main-looper time
 * for up to 40 rounds. Views are reached by resource id name through view, text and click.
 * Activities that the SDK starts are built by hand from their recorded intents, and listener
 * results are gathered as short strings in results.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratix.stub.MgpRoutes;
import com.jalratix.stub.ProtectionRoutes;
import com.jalratix.stub.SdkServer;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.plugins.VisitorCounterService;
import com.xiaomi.mgp.sdk.plugins.bindphone.BindPNActivity;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.cocos2dx.javascript.AppStart;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Real-name checks, minor protection, the heartbeat, visitor time and phone binding, as a game calls MiGamePlatform. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {
    /**
     * Two ID numbers the SDK accepts; the tests use the first where the user must pass as an adult
     * and the second where the form must treat the user as under 14 and show the limits dialog
     * first.
     */
    private static final String ADULT_ID = "110101199003071233";
    private static final String CHILD_ID = "110101201501011233";
    private SdkServer server;
    private MgpRoutes mgp;
    private ProtectionRoutes protection;
    private Activity game;
    /**
     * Each listener callback appends "kind code", so tests compare the whole list as text, e.g.
     * "[login 51001]"; it must be cleared before any action whose result is checked.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Kept from onLinkVisitorResult so the visitor test can finish the link itself and then check
     * the saved preferences.
     */
    private OnVisitorLinkCallback linkCallback;

    private final SDKListener listener = new SDKListener() {
        public void onInitResult(int code, String msg) { results.add("init " + code); }
        public void onLoginResult(int code, MiGameUser user) { results.add("login " + code); }
        public void onLogoutResult(int code, String msg) { results.add("logout " + code); }
        // Visitor generation, products and share are not recorded because no test asserts on them.
        public void onGenerateVisitorResult(boolean isOldVisitor, OnVisitorRegisterCallback callback) { }
        public void onPayResult(int code, int channelId, String orderId) { results.add("pay " + code); }
        // The linked user's channel id is added too, so a link to channel 10 with code 50001 reads
        // "link 50001 10".
        public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) {
            results.add("link " + code + " " + user.getChannelId());
            linkCallback = callback;
        }
        public void onQueryProductsResult(int code, Map<String, MiGameProduct> products) { }
        public void onShareResult(int code, String msg) { }
    };

    @Before
    public void setUp() {
        game = AppStart.launch(); // it starts the server stand-in and points the SDK's debug file at it
        // These static fields are filled by AppStart.launch, so they can only be read after it.
        server = AppStart.server;
        mgp = AppStart.mgp;
        protection = AppStart.protection;
        // The empty body is enough: each call removes one queued intent, so later started() calls
        // see only activities opened by the test's own action.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the game's own start is not looked at here
        }
        // Clears login state so one test's signed-in user does not carry into the next.
        MiToken.reset();
    }

    @After
    public void tearDown() {
        // protection.reset puts the protection routes back to their defaults for the next test.
        protection.reset();
        // remove(0) shifts the rest down, so removing index 0 until length is 0 empties the array
        // that MgpRoutes keeps for its bind tips.
        while (mgp.touristBindTip.length() > 0) {
            mgp.touristBindTip.remove(0);
        }
        // Both services are reached through get() and keep running between tests unless they are
        // stopped here.
        MinorReportService.get().stop();
        VisitorCounterService.get().stop();
    }

    /** Settles until done: requests run on background threads, and a login's result waits behind its loading screen. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before any settling, so a condition that already holds costs no
        // looper time; otherwise each round settles background work and then advances the main
        // looper one second, up to 40 rounds, before the assertion fails with "waited in vain".
        boolean ok = done.call();
        for (int i = 0; i < 40 && !ok; i++) {
            // Settling first lets background requests post their replies; idling afterwards runs
            // main-thread posts that are delayed, such as the login result behind its loading
            // screen.
            AppStart.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ok = done.call();
        }
        assertTrue("waited in vain", ok);
    }

    private void awaitResult() throws Exception {
        // Passes once any callback has added to results, which is why callers clear it first.
        await(() -> !results.isEmpty());
    }

    /**
     * The tests take a baseline count before acting and compare against it, so they never assume
     * the server's count starts at zero.
     */
    private int count(String path) {
        return server.received(path).size();
    }

    private JSONObject lastReceived(String path) {
        List<SdkServer.Request> list = server.received(path);
        // Gives the body of the newest request on that path, or null when none has arrived.
        return list.isEmpty() ? null : list.get(list.size() - 1).data;
    }

    /** init with consent; the game's real-name settings are fetched then. */
    private void init() throws Exception {
        // The baseline makes await wait for a fresh config fetch from this init, not for one left
        // from an earlier init in the same test.
        final int asked = count("/game/queryGameRealnameConfig");
        MiGamePlatform.getInstance().init(game, listener);
        AppStart.settle();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent dialog may be absent, so its accept button is clicked only when the latest
        // dialog is showing and actually holds that button.
        if (consent != null && consent.isShowing() && view(consent, "btn_apply_accepted") != null) {
            click(consent, "btn_apply_accepted");
        }
        await(() -> count("/game/queryGameRealnameConfig") > asked);
        AppStart.settle();
        // Cleared so init's own result never shows up in a later assertion.
        results.clear();
    }

    /** The game's own sign-in (channel 22), the user named name. */
    private void signIn(String name) throws Exception {
        // The name the tests pass here is the same key they give protection.person, so a test
        // shapes that user's record before signing in.
        MiGamePlatform.getInstance().signInUser("uid-" + name, "game-token", name);
        AppStart.settle();
    }

    /** The view of that id name in a dialog, a screen or a row. */
    private static View view(Object host, String idName) {
        // The context comes from the host's type; any host that is not a Dialog or View is cast to
        // Activity. The id is looked up by name in the app package, and callers rely on a null
        // result when the host lacks that view.
        Context context = host instanceof Dialog ? ((Dialog) host).getContext()
                : host instanceof View ? ((View) host).getContext() : (Activity) host;
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return host instanceof Dialog ? ((Dialog) host).findViewById(id)
                : host instanceof View ? ((View) host).findViewById(id) : ((Activity) host).findViewById(id);
    }

    private static String text(Object host, String idName) {
        // Casts the view found under that id to TextView, so that view must exist and be a
        // TextView.
        return ((TextView) view(host, idName)).getText().toString();
    }

    private static void click(Object host, String idName) {
        // Settles after the click so the work that the handler posted has run before the test
        // looks again.
        view(host, idName).performClick();
        AppStart.settle();
    }

    /** The real-name form is up. */
    private static boolean formShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // The form is recognised by its ID number field, not by dialog class, so other dialogs
        // such as the limits dialog do not count.
        return latest != null && latest.isShowing() && view(latest, "et_credentials_no") != null;
    }

    /**
     * No settle follows: typing alone triggers nothing until the submit button is clicked.
     */
    private static void type(Dialog form, String idName, String value) {
        ((EditText) view(form, idName)).setText(value);
    }

    private <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        // One-slot array, since the lambda can only capture effectively final variables. await
        // polls until an intent is queued, the target class is asserted, and the activity is built
        // and set up from that intent because Robolectric only records started activities.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next[0]).setup().get();
        AppStart.settle();
        return activity;
    }

    /** The next beat or tick of a scheduled service comes now instead of after its interval. */
    private static void nextTick(Object service) throws Exception {
        // Reads the private mService field, so the service class must declare it as an
        // AppExecutorService or this throws. Calling begin with a first delay of 0 restarts the
        // schedule so that the next tick runs on the next settle instead of after its interval.
        Field field = service.getClass().getDeclaredField("mService");
        field.setAccessible(true);
        ((AppExecutorService) field.get(service)).begin(0, 60);
    }

    /**
     * Money is passed in fen as a string, and the CP order id is built from it, so order(600)
     * gives "cp-600".
     */
    private static MiGameOrder order(int fen) {
        MiGameOrder order = new MiGameOrder();
        order.setProductId("gem");
        order.setProductName("Gem");
        order.setProductDesc("gems");
        order.setMoney(String.valueOf(fen));
        order.setCurrencyType("CNY");
        order.setCpOrderId("cp-" + fen);
        return order;
    }

    // ---- job 1: real-name check after login ----

    @Test
    public void loginChecksTheRealNameAndTheFormCompletesIt() throws Exception {
        // Level 1 makes the check forced; the closing test sets 2 for a prompt that the player may
        // close.
        protection.loginCheck = 1;
        protection.person("new-1").verified = false;
        final int sent = count("/user/v3/realnameAuth");
        init();
        // adult-1 is not shaped, so its default record passes the check and no form opens.
        signIn("adult-1");
        awaitResult();
        assertEquals("[login 51001]", results.toString());
        assertFalse(formShowing());

        results.clear();
        signIn("new-1");
        await(ProtectionTest::formShowing);
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, "et_user_name", "张三");
        // The last character differs from ADULT_ID, so the client rejects it with a toast, and the
        // unchanged count shows no request was sent.
        type(form, "et_credentials_no", "110101199003071234"); // wrong check digit
        click(form, "btn_auth_submit");
        assertEquals("请检查身份证号输入是否正确", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, count("/user/v3/realnameAuth"));

        type(form, "et_credentials_no", ADULT_ID);
        click(form, "btn_auth_submit");
        awaitResult();
        assertEquals("[login 51001]", results.toString());
        // Only the valid number reaches the server, and the server then holds the typed name for
        // new-1.
        assertEquals(ADULT_ID, lastReceived("/user/v3/realnameAuth").getString("idNumber"));
        assertEquals("张三", protection.person("new-1").realname);
        assertFalse(form.isShowing());
    }

    @Test
    public void closingTheFormFailsAForcedCheckButNotAPrompt() throws Exception {
        protection.loginCheck = 1;
        protection.person("new-2").verified = false;
        init();
        signIn("new-2");
        await(ProtectionTest::formShowing);
        // Closing a forced form fails the login with 51002.
        click(ShadowDialog.getLatestDialog(), "iv_auth_close");
        awaitResult();
        assertEquals("[login 51002]", results.toString());

        protection.loginCheck = 2; // a prompt the player may close
        // A second init and sign-in are needed for the new check level to apply; init clears
        // results, so only this login's result is compared.
        init();
        signIn("new-2");
        await(ProtectionTest::formShowing);
        click(ShadowDialog.getLatestDialog(), "iv_auth_close");
        awaitResult();
        assertEquals("[login 51001]", results.toString());
    }

    @Test
    public void idNumbersAreCheckedAndUnder14sSeeTheLimitsFirst() throws Exception {
        protection.loginCheck = 1;
        protection.person("new-3").verified = false;
        final int sent = count("/user/v3/realnameAuth");
        final int reported = count("/fatigue/v3/updateUserStatus");
        init();
        signIn("new-3");
        await(ProtectionTest::formShowing);
        Dialog form = ShadowDialog.getLatestDialog();
        // With the name left empty, the name check fails first and shows its toast.
        type(form, "et_credentials_no", ADULT_ID);
        click(form, "btn_auth_submit");
        assertEquals("请检查姓名输入是否正确", ShadowToast.getTextOfLatestToast());
        type(form, "et_user_name", "李小明");
        type(form, "et_credentials_no", CHILD_ID);
        click(form, "btn_auth_submit");
        // The child's number brings up the limits dialog before any request goes out, as the
        // unchanged count shows; the request is sent only after it is confirmed.
        Dialog limits = ShadowDialog.getLatestDialog();
        assertTrue(view(limits, "tv_minor_limits_confirm") != null);
        assertEquals(sent, count("/user/v3/realnameAuth"));
        click(limits, "tv_minor_limits_confirm");
        awaitResult();
        assertEquals("[login 51001]", results.toString());
        assertEquals(CHILD_ID, lastReceived("/user/v3/realnameAuth").getString("idNumber"));
        // a minor: play time is reported from now on
        await(() -> count("/fatigue/v3/updateUserStatus") > reported);
        // The first report after a minor's login carries playedTime 1.
        assertEquals(1, lastReceived("/fatigue/v3/updateUserStatus").getInt("playedTime"));
    }

    // ---- job 2: minor protection and the heartbeat ----

    @Test
    public void minorsPlayTimeWarnsThenForcesAQuit() throws Exception {
        protection.loginCheck = 1;
        ProtectionRoutes.Person kid = protection.person("kid-1");
        // The allowance is 6 minutes and the first report counts 1 played, so the first warning
        // says 5 minutes remain.
        kid.age = 12;
        kid.todayMinutes = 6;
        init();
        signIn("kid-1");
        awaitResult();
        // the first report at once: 5 minutes left today
        ProtectionActivity warning = started(game, ProtectionActivity.class);
        assertEquals("累了吧，请合理安排游戏时间", text(warning, "tv_protection_result"));
        assertEquals("今日游戏时间还剩5分钟", text(warning, "tv_protection_desc"));
        // The money bar is hidden on time warnings.
        assertEquals(View.GONE, view(warning, "ll_money_limit_view").getVisibility());
        click(warning, "btn_protection_confirm");
        assertTrue(warning.isFinishing());
        // Confirming a warning finishes only the warning screen, and the reports keep running.
        assertFalse(game.isFinishing());
        assertTrue(MinorReportService.get().isRunning());

        // The allowance is set to one more than the minutes played so far, so the next report,
        // which counts one more minute, leaves 0 remaining.
        kid.todayMinutes = kid.played + 1;
        final int reported = count("/fatigue/v3/updateUserStatus");
        // Stopping first keeps the schedule from sending its own report; updateStatus then sends
        // exactly one report now.
        MinorReportService.get().stop();
        MinorReportService.get().updateStatus(); // the next minute's report
        await(() -> count("/fatigue/v3/updateUserStatus") > reported);
        ProtectionActivity noTime = started(game, ProtectionActivity.class);
        assertEquals("请您休息一下，注意保护眼睛哦", text(noTime, "tv_protection_result"));
        // The service stops itself once the time runs out, and confirming this screen finishes the
        // game activity.
        assertFalse(MinorReportService.get().isRunning());
        click(noTime, "btn_protection_confirm");
        assertTrue(game.isFinishing()); // the game quits
    }

    @Test
    public void restTimeIsAnnouncedThenEndsThePlay() throws Exception {
        protection.loginCheck = 1;
        ProtectionRoutes.Person kid = protection.person("kid-2");
        kid.age = 15;
        // With 6 minutes until rest and one report counted, the screen says 5 minutes remain;
        // restIn 1 below brings the rest screen, whose button label changes.
        kid.restIn = 6;
        init();
        signIn("kid-2");
        awaitResult();
        ProtectionActivity soon = started(game, ProtectionActivity.class);
        assertEquals("夜深了，请合理安排游戏时间", text(soon, "tv_protection_result"));
        assertEquals("距离休息时间还有5分钟", text(soon, "tv_protection_desc"));
        click(soon, "btn_protection_confirm");
        assertFalse(game.isFinishing());

        kid.restIn = 1;
        MinorReportService.get().stop();
        MinorReportService.get().updateStatus();
        ProtectionActivity rest = started(game, ProtectionActivity.class);
        assertEquals("好好休息，才能健康成长哦", text(rest, "tv_protection_result"));
        assertEquals("休息一下", text(rest, "btn_protection_confirm"));
        assertFalse(MinorReportService.get().isRunning());
    }

    @Test
    public void heartbeatSendsOnlineThenPlaying() throws Exception {
        protection.loginCheck = 1;
        // The heartbeat type on the server goes 0 after login, 1 on each tick, and 2 when the
        // service is stopped.
        protection.heartbeat = true;
        init();
        final int before = count("/behavior/heartbeat");
        signIn("adult-hb");
        awaitResult();
        await(() -> count("/behavior/heartbeat") > before);
        JSONObject online = lastReceived("/behavior/heartbeat");
        assertEquals(0, online.getInt("heartbeatType"));
        assertEquals(MiToken.getInstance().getUserId(), online.getLong("fuid"));
        assertEquals("biz28823037", online.getString("bizId"));
        // Value 2 is what a verified user's heartbeat carries.
        assertEquals(2, online.getInt("visitor")); // a verified user

        // Forces the next beat now so the type-1 beat arrives without waiting out its interval.
        nextTick(HeartbeatService.get());
        await(() -> count("/behavior/heartbeat") > before + 1);
        assertEquals(1, lastReceived("/behavior/heartbeat").getInt("heartbeatType"));
        HeartbeatService.get().stop();
        await(() -> count("/behavior/heartbeat") > before + 2);
        assertEquals(2, lastReceived("/behavior/heartbeat").getInt("heartbeatType"));
    }

    @Test
    public void noHeartbeatWhenTheCheckIsOnlyAPrompt() throws Exception {
        // With only a prompt, no heartbeat starts even though the heartbeat is on and the login
        // succeeds.
        protection.loginCheck = 2;
        protection.heartbeat = true;
        init();
        final int before = count("/behavior/heartbeat");
        signIn("adult-prompt");
        awaitResult();
        AppStart.settle();
        assertEquals("[login 51001]", results.toString());
        assertFalse(HeartbeatService.get().isRunning());
        assertEquals(before, count("/behavior/heartbeat"));
    }

    // ---- job 3: minor pay limits ----

    /** Signed in as name, pay fen: the limit screen the pay opens. */
    private ProtectionActivity payLimited(String name, int fen) throws Exception {
        // Each call runs init and a fresh sign-in, so one test can call it twice for two users;
        // results are cleared after login so only the pay result remains.
        init();
        signIn(name);
        awaitResult();
        results.clear();
        MiGamePlatform.getInstance().pay(game, order(fen));
        AppStart.settle();
        return started(game, ProtectionActivity.class);
    }

    @Test
    public void minorOverTheMonthlyLimitSeesItAndPayFails() throws Exception {
        ProtectionRoutes.Person teen = protection.person("teen-1");
        teen.age = 15;
        teen.monthLimit = 20000;
        // Of 20000 allowed, 19800 is spent, and 19800 + 600 = 20400 exceeds the month limit, while
        // 600 stays under the single limit of 5000, so the monthly screen appears.
        teen.monthSpent = 19800;
        teen.singleLimit = 5000;
        ProtectionActivity limit = payLimited("teen-1", 600);
        assertEquals(600, lastReceived("/order/v3/rechargeLimitCheck").getInt("money"));
        assertEquals("支付失败", text(limit, "tv_protection_result"));
        assertEquals("您还未满16周岁，根据国家规定每月消费不能超过200元哦", text(limit, "tv_protection_desc"));
        ProgressBar spent = (ProgressBar) view(limit, "ll_money_limit_view");
        assertEquals(View.VISIBLE, spent.getVisibility());
        // The bar's maximum is the month limit and its progress is the amount spent.
        assertEquals(20000, spent.getMax());
        assertEquals(19800, spent.getProgress());
        click(limit, "tv_protection_realname"); // 查看实名信息: the page stays, and its button still answers
        click(limit, "btn_protection_confirm");
        // The pay fails with 52002 once the limit screen is confirmed.
        assertEquals("[pay 52002]", results.toString());
    }

    @Test
    public void singleOrderLimitAndUnder8HaveTheirOwnScreens() throws Exception {
        ProtectionRoutes.Person teen = protection.person("teen-2");
        teen.age = 17;
        teen.singleLimit = 10000;
        teen.monthLimit = 40000;
        // 12000 exceeds the single limit of 10000 while the month limit of 40000 is not reached,
        // so the single-order screen opens without the bar.
        ProtectionActivity single = payLimited("teen-2", 12000);
        assertEquals("亲爱的玩家,您还未满18周岁根据国家规定每笔消费不能超过100元哦", text(single, "tv_protection_desc"));
        assertEquals(View.GONE, view(single, "ll_money_limit_view").getVisibility());
        click(single, "btn_protection_confirm");
        assertEquals("[pay 52002]", results.toString());

        // At age 7 even 100 fen is refused, and a different screen text appears.
        protection.person("kid-3").age = 7;
        ProtectionActivity kid = payLimited("kid-3", 100);
        assertEquals("小朋友，等你到8周岁才能消费哦", text(kid, "tv_protection_desc"));
        click(kid, "btn_protection_confirm");
        assertEquals("[pay 52002]", results.toString());
    }

    // ---- job 4: visitor time ----

    @Test
    public void visitorTimeShowsTheBindTipThenTheBindOrQuitScreenAndBindingLinks() throws Exception {
        // A tip is set at minute 5; the visitor's minutes are kept in shared preferences under the
        // CP visitor id.
        mgp.touristBindTip.put(new JSONObject().put("tipMinute", 5));
        init();
        MiGamePlatform.getInstance().loginVisitor(game, 100, "cp-visitor-1");
        await(() -> VisitorCounterService.get().isRunning());
        // Setting 4 means the forced tick counts minute 5, which matches the tip.
        SharedPreferencesUtil.getInstance().saveInt("cp-visitor-1", 4);
        nextTick(VisitorCounterService.get()); // the fifth minute
        ProtectionActivity tip = started(game, ProtectionActivity.class);
        assertTrue(view(tip, "lv_visitor_limits") != null);
        click(tip, "btn_visitor_ignore");
        assertTrue(tip.isFinishing());
        // Ignoring the tip keeps the count that the tick stored.
        assertEquals(5, SharedPreferencesUtil.getInstance().getInt("cp-visitor-1", 0));
        assertTrue(VisitorCounterService.get().isRunning()); // counting goes on

        // Setting 59 means the tick counts minute 60, which brings the bind-or-quit screen and
        // stops the counter.
        SharedPreferencesUtil.getInstance().saveInt("cp-visitor-1", 59);
        nextTick(VisitorCounterService.get()); // the sixtieth minute
        ProtectionActivity timeout = started(game, ProtectionActivity.class);
        assertFalse(VisitorCounterService.get().isRunning());
        click(timeout, "btn_go_bind");
        assertFalse(game.isFinishing());
        // Binding opens UserActivity for a result from the timeout screen, so the reply must be
        // handed back to it through receiveResult.
        ShadowActivity.IntentForResult acquire = shadowOf(timeout).getNextStartedActivityForResult();
        assertEquals(UserActivity.class.getName(), acquire.intent.getComponent().getClassName());
        UserActivity accounts = Robolectric.buildActivity(UserActivity.class, acquire.intent).setup().get();
        AppStart.settle();
        RecyclerView list = (RecyclerView) view(accounts, "migame_recycler_view");
        // The account row is picked by its label; each row's holder must already be bound after
        // setup for this lookup to work.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if ("小米账号".equals(text(item, "migame_tv_name"))) {
                view(item, "migame_bind").performClick();
            }
        }
        // Settles after the row click; the confirm dialog that opens is accepted through its
        // positive button.
        AppStart.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(accounts).getResultIntent() != null);
        // Handing the result back makes the SDK report the link, channel 10 with code 50001, and
        // finish the timeout screen.
        shadowOf(timeout).receiveResult(acquire.intent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        AppStart.settle();
        assertEquals("[link 50001 10]", results.toString());
        assertTrue(timeout.isFinishing());
        // Finishing the link through the saved callback turns off the visitor flag and stores
        // channel 10.
        linkCallback.onVisitorLinkFinished(true, "cp-visitor-1");
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("isVisitor", true));
        assertEquals(10, SharedPreferencesUtil.getInstance().getInt("channelId", -1));
    }

    // ---- job 5: bind or change the phone from the user centre ----

    /** init, then a Xiaomi account (channel 10) signs in. */
    private void xiaomiUser() throws Exception {
        init();
        // A channel-10 sign-in opens a confirm dialog, which is accepted before waiting for the
        // login result.
        MiGamePlatform.getInstance().loginChannelUser(game, 10);
        AppStart.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitResult();
    }

    private UserCenterActivity centre() throws Exception {
        MiGamePlatform.getInstance().openUserCenter(game);
        AppStart.settle();
        UserCenterActivity centre = started(game, UserCenterActivity.class);
        // Waits until the server's module list has filled the centre.
        await(() -> ((RecyclerView) view(centre, "rv_center_container")).getAdapter().getItemCount() > 0);
        return centre;
    }

    private static View phoneRow(UserCenterActivity centre) {
        // The phone row is the first module.
        return ((RecyclerView) view(centre, "rv_center_container")).findViewHolderForAdapterPosition(0).itemView;
    }

    /** The code dialog of a new number: the number, then the code PluginRoutes sent to it. */
    private void newNumber(String mobile) throws Exception {
        // The sentCode lookup on AppStart.plugins returns the code sent to that number, and await
        // waits until it exists. Each setText replaces the field with one digit, so the code field
        // is fed the code one digit at a time.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) view(input, "et_phone_input")).setText(mobile);
        click(input, "btn_sign_in");
        await(() -> AppStart.plugins.sentCode(mobile) != null);
        EditText digits = (EditText) view(ShadowDialog.getLatestDialog(), "mp_verifycode_edit");
        for (char c : AppStart.plugins.sentCode(mobile).toCharArray()) {
            digits.setText(String.valueOf(c));
        }
    }

    @Test
    public void bindingAPhoneFromTheCentreShowsTheNumberThere() throws Exception {
        xiaomiUser();
        UserCenterActivity centre = centre();
        // Before binding, the row's tip invites the user to link a phone.
        assertEquals("去关联", text(phoneRow(centre), "tv_center_tip"));
        phoneRow(centre).performClick();
        AppStart.settle();
        ShadowActivity.IntentForResult started = shadowOf(centre).getNextStartedActivityForResult();
        // The row opens BindPNActivity for a result with its bind request code.
        assertEquals(BindPNActivity.BIND_REQUEST_CODE, started.requestCode);
        BindPNActivity bind = Robolectric.buildActivity(BindPNActivity.class, started.intent).setup().get();
        AppStart.settle();
        newNumber("13912345678");
        await(bind::isFinishing);
        // The bind request carries the new number inside its extension object.
        assertEquals("13912345678", lastReceived("/user/v3/platformAccountBind").getJSONObject("extension").getString("mobile"));
        final int queried = count("/user/v3/queryAccountBind");
        // Handing the result to the centre makes it query the binding again, after which the row
        // shows the number and a tip to change it.
        shadowOf(centre).receiveResult(started.intent, shadowOf(bind).getResultCode(), null);
        await(() -> count("/user/v3/queryAccountBind") > queried);
        AppStart.settle();
        assertEquals("13912345678", text(phoneRow(centre), "tv_center_phonenum"));
        assertEquals("修改", text(phoneRow(centre), "tv_center_tip"));
    }

    @Test
    public void aWrongCodeKeepsTheBindDialogWithItsTip() throws Exception {
        xiaomiUser();
        UserCenterActivity centre = centre();
        phoneRow(centre).performClick();
        AppStart.settle();
        BindPNActivity bind = Robolectric.buildActivity(BindPNActivity.class,
                shadowOf(centre).getNextStartedActivityForResult().intent).setup().get();
        AppStart.settle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) view(input, "et_phone_input")).setText("13912340000");
        click(input, "btn_sign_in");
        await(() -> AppStart.plugins.sentCode("13912340000") != null);
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(text(code, "tv_phone_getcode").startsWith("重新获取验证码"));
        // The wrong code is chosen to differ in its first digit: a real code starting with "0"
        // gets "111111", any other gets "000000".
        String wrong = AppStart.plugins.sentCode("13912340000").startsWith("0") ? "111111" : "000000";
        for (char c : wrong.toCharArray()) {
            ((EditText) view(code, "mp_verifycode_edit")).setText(String.valueOf(c));
        }
        // A wrong code shows the failure tip, keeps the dialog open and leaves the bind activity
        // running.
        await(() -> view(code, "tv_verify_code_tips").getVisibility() == View.VISIBLE);
        assertEquals("关联失败", text(code, "tv_verify_code_tips"));
        assertTrue(code.isShowing());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void changingTheNumberChecksTheOldOneFirst() throws Exception {
        xiaomiUser();
        final long userId = MiToken.getInstance().getUserId();
        // The number is set on the server session before the centre opens, so the row and the
        // first dialog show it.
        mgp.session(MiToken.getInstance().getServerToken()).mobile = "13800001111"; // bound before
        UserCenterActivity centre = centre();
        assertEquals("13800001111", text(phoneRow(centre), "tv_center_phonenum"));
        phoneRow(centre).performClick();
        AppStart.settle();
        ShadowActivity.IntentForResult started = shadowOf(centre).getNextStartedActivityForResult();
        BindPNActivity bind = Robolectric.buildActivity(BindPNActivity.class, started.intent).setup().get();
        AppStart.settle();
        Dialog old = ShadowDialog.getLatestDialog();
        assertEquals("13800001111", text(old, "mp_tv_verify_pn"));
        click(old, "mp_tv_verify_getcode");
        // The old number is verified first, with a code that ProtectionRoutes keeps per user id.
        await(() -> protection.oldNumberCode(userId) != null);
        EditText digits = (EditText) view(old, "mp_verifycode_edit");
        for (char c : protection.oldNumberCode(userId).toCharArray()) {
            digits.setText(String.valueOf(c));
        }
        // Only after the old-number dialog closes does the new-number flow start.
        await(() -> !old.isShowing());
        newNumber("13700002222");
        await(bind::isFinishing);
        JSONObject modify = lastReceived("/user/v3/modifyBindInfo");
        assertEquals("13700002222", modify.getString("mobile"));
        // The change request carries the new number and a 32-character transId.
        assertEquals(32, modify.getString("transId").length());
        final int queried = count("/user/v3/queryAccountBind");
        shadowOf(centre).receiveResult(started.intent, shadowOf(bind).getResultCode(), null);
        await(() -> count("/user/v3/queryAccountBind") > queried);
        AppStart.settle();
        assertEquals("13700002222", text(phoneRow(centre), "tv_center_phonenum"));
    }

    // ---- job 6: the real-name management page ----

    @Test
    public void realnamePageOpensWithTheUsersRecordAndVisitorsGetTheTip() throws Exception {
        ProtectionRoutes.Person teen = protection.person("teen-rm");
        teen.age = 16;
        teen.realname = "王五";
        teen.idNumber = "110101200906151234";
        init();
        signIn("teen-rm");
        awaitResult();
        UserCenterActivity centre = centre();
        RecyclerView modules = (RecyclerView) view(centre, "rv_center_container");
        // The last module opens the real-name page.
        modules.findViewHolderForAdapterPosition(modules.getAdapter().getItemCount() - 1).itemView.performClick(); // 7003
        WebviewActivity page = started(centre, WebviewActivity.class);
        assertEquals(server.url() + "/page/realname-info", page.getIntent().getStringExtra("url"));
        @SuppressWarnings("unchecked")
        HashMap<String, String> cookie = (HashMap<String, String>) page.getIntent().getSerializableExtra("cookie");
        assertEquals("王五", cookie.get("name"));
        // The cookie map passes the name, a child flag of "1" for this 16-year-old, and the user
        // id.
        assertEquals("1", cookie.get("isChild"));
        assertEquals(String.valueOf(MiToken.getInstance().getUserId()), cookie.get("userId"));

        MiGamePlatform.getInstance().loginVisitor(game, 100, "cp-visitor-2");
        // After a visitor login the visitor flag is set, and the centre is opened again for that
        // user.
        await(() -> SharedPreferencesUtil.getInstance().getBoolean("isVisitor", false));
        centre = centre();
        modules = (RecyclerView) view(centre, "rv_center_container");
        final int queried = count("/user/v3/queryUserRealname");
        modules.findViewHolderForAdapterPosition(modules.getAdapter().getItemCount() - 1).itemView.performClick();
        AppStart.settle();
        // For a visitor the same row only shows a toast, so no page opens and the real-name query
        // is never sent.
        assertEquals("游客账户不支持实名制查看,请绑定账号后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(centre).getNextStartedActivity());
        assertEquals(queried, count("/user/v3/queryUserRealname"));
    }
}
