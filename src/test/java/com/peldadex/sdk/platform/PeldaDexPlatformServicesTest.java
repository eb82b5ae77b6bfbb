/*
 * Robolectric tests of PeldaDexPlatform's services, called on AppStart's launched activity and
 * answered by its in-process server. A dynamic proxy turns every PeldaDexInitListener call into a
 * "method [args]" string in a synchronized list, so replies from background threads can be
 * asserted. Before each test the platform singleton and the logged-in token are reset by
 * reflection and the stored privacy flag is cleared. init() demands an init success, and
 * initAndLogin() also resets MiCommplatform and waits for login result 4. Replies are awaited by
 * settling in a bounded loop, and server data such as products, gift codes, paid ids and received
 * requests is seeded and read through AppStart.
 */
package com.peldadex.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.bytedance.applog.AppLog;
import com.jalratix.stub.PlatformRoutes;
import com.jalratix.stub.SdkServer;
import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PeldaDexArea;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.additional.GameArchiveInfo;
import com.peldadex.sdk.additional.GiftCodeInfo;
import com.peldadex.sdk.additional.listener.PeldaDexGiftCodeListener;
import com.peldadex.sdk.bean.ShareParams;
import com.peldadex.sdk.constants.EnvConstants;
import com.peldadex.sdk.dialog.PrivacyDialog;
import com.peldadex.sdk.utils.Base64;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.webview.BridgeWebView;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.onetrack.OneTrack;

import org.cocos2dx.javascript.AppStart;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PeldaDexPlatform's service calls, made as the game makes them after init (and login). */
@RunWith(RobolectricTestRunner.class)
public class PeldaDexPlatformServicesTest {
    /** Every PeldaDexInitListener call, as "method [args]". */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final PeldaDexInitListener listener = (PeldaDexInitListener) Proxy.newProxyInstance(
            PeldaDexInitListener.class.getClassLoader(), new Class[]{PeldaDexInitListener.class},
            (proxy, method, args) -> {
                // Arrays.toString gives strings such as "onInitResult [1, init success]", the
                // exact entries the tests look for.
                results.add(method.getName() + " " + Arrays.toString(args));
                return null;
            });
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The reset runs before launch so no platform state from an earlier test reaches the new
        // activity.
        freshPlatform();
        activity = AppStart.launch();
        // Each test starts with no stored privacy consent, so init with privacyAccepted false
        // shows the dialog.
        SharedPreferenceUtil.getInstance(activity).putBoolean("peldadex_sdk_privacy_state", false);
    }

    /** The next screen the activity started, leaving out the system's permission request. */
    private Intent nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents with no component, such as the system permission request, are skipped; a null
        // result means no screen was started.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** As in a new process: a platform that an earlier init set up would not init again, and no one is logged in. */
    private static void freshPlatform() throws Exception {
        Field instance = PeldaDexPlatform.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a platform that runs init
        // again.
        instance.set(null, null);
        Field token = PeldaDexSDK.class.getDeclaredField("uToken");
        token.setAccessible(true);
        // Clearing uToken logs the user out, which the feedback check depends on.
        token.set(PeldaDexSDK.getInstance(), null);
    }

    /** Settles until the condition holds (the server's replies come on background threads). */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 100 settle rounds. A condition that never holds does not fail here; the caller's
        // assertion reports it.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            AppStart.settle();
        }
    }

    private void init(boolean privacyAccepted) {
        PeldaDexPlatform.getInstance().init(activity, new AppConfig.Builder()
                .setCustomPrivacyPolicyAccepted(privacyAccepted).setGameArea(PeldaDexArea.CN).build(), listener);
        AppStart.settle();
        // The whole results list is the failure message, so a failed init shows which callbacks
        // did arrive.
        assertTrue(results.toString(), results.contains("onInitResult [1, init success]"));
    }

    /** init, then the game's login with a new Xiaomi account (a new user on the server); returns its user id. */
    private String initAndLogin() throws Exception {
        init(true);
        Field account = MiCommplatform.class.getDeclaredField("instance");
        account.setAccessible(true);
        // Clearing MiCommplatform's static instance gives login a new account, which the server
        // treats as a new user.
        account.set(null, null);
        PeldaDexPlatform.getInstance().login(activity);
        await(() -> results.toString().contains("onLoginResult"));
        // Only the prefix is matched: result code 4 is expected, whatever follows it.
        assertTrue(results.toString(), results.toString().contains("onLoginResult [4, "));
        return PeldaDexSDK.getInstance().getUToken().getUserID();
    }

    private void click(Dialog dialog, String id) {
        // Views are looked up by resource name at run time, so the tests name them as strings.
        dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        AppStart.settle();
    }

    /** Job 1: the game has no privacy policy of its own, so init asks; agreeing gives 1018. */
    @Test
    public void privacyDialogShowsOnInitAndAgreeGives1018() {
        // With privacyAccepted false and no stored consent, init shows PrivacyDialog; agreeing
        // closes it and reports 1018.
        init(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        click(dialog, "btn_privacy_agree");
        assertFalse(dialog.isShowing());
        assertTrue(results.toString(), results.contains("onPrivacyResult [1018, user agree privacy]"));
    }

    @Test
    public void privacyDisagreeGives1019AndAStoredConsentSkipsTheDialog() throws Exception {
        init(false);
        click(ShadowDialog.getLatestDialog(), "btn_privacy_disagree");
        assertTrue(results.toString(), results.contains("onPrivacyResult [1019, user disagree privacy]"));
        // Passing true as the default proves the key was really written as false by the disagree
        // click.
        assertFalse(SharedPreferenceUtil.getInstance(activity).getBoolean("peldadex_sdk_privacy_state", true));

        SharedPreferenceUtil.getInstance(activity).putBoolean("peldadex_sdk_privacy_state", true);
        Dialog before = ShadowDialog.getLatestDialog();
        freshPlatform();
        init(false);
        assertTrue(results.toString(), results.contains("onPrivacyResult [1018, user already agree privacy]"));
        // With consent stored as true, a fresh init reports 1018 "already agree" and shows no
        // dialog, because the latest dialog is still the same object.
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    /** Job 2: the help pages open CommonWebActivity with their page and cookies; feedback needs a login. */
    @Test
    public void helpPagesOpenTheWebScreenWithTheirCookies() {
        init(true);
        PeldaDexPlatform.getInstance().openContactUs(activity);
        AppStart.settle();
        Intent page = nextScreen();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(EnvConstants.PAGE_SDK_CONTACT_US, page.getStringExtra("url"));
        Map<?, ?> cookies = (Map<?, ?>) page.getSerializableExtra("cookie");
        assertEquals("1001", cookies.get("appId"));
        // Before login the cookie map carries appId 1001 but no token.
        assertFalse(cookies.containsKey("token"));
        Robolectric.buildActivity(CommonWebActivity.class, page).setup();
        // Building CommonWebActivity from the intent copies the cookie map into CookieManager for
        // the page's URL.
        assertTrue(CookieManager.getInstance().getCookie(EnvConstants.PAGE_SDK_CONTACT_US).contains("appId=1001"));

        PeldaDexPlatform.getInstance().openFAQ(activity);
        AppStart.settle();
        page = nextScreen();
        assertEquals(EnvConstants.PAGE_SDK_FAQ, page.getStringExtra("url"));
        // The FAQ page gets its own URL, and its roleId cookie is "unknown".
        assertEquals("unknown", ((Map<?, ?>) page.getSerializableExtra("cookie")).get("roleId"));

        PeldaDexPlatform.getInstance().openFeedback(activity);
        AppStart.settle();
        // With no login, feedback starts no screen and only shows a toast.
        assertEquals(null, nextScreen());
        assertEquals("please login first", ShadowToast.getTextOfLatestToast());
    }

    /** Job 4: the official channel's recharge page gets both SDKs' public keys, not their private ones, as cookies; its bridge reports back. */
    @Test
    public void rechargePageOpensWithItsCookiesAndItsBridgeReportsBack() throws Exception {
        String userID = initAndLogin();
        // The second SDK is inited with a listener whose every call returns null. Its consent
        // dialog must be accepted before recharge can open.
        MiGamePlatform.getInstance().init(activity, (SDKListener) Proxy.newProxyInstance(SDKListener.class.getClassLoader(),
                new Class[]{SDKListener.class}, (proxy, method, args) -> null));
        AppStart.settle();
        click(ShadowDialog.getLatestDialog(), "btn_apply_accepted"); // the official channel's own consent
        PeldaDexPlatform.getInstance().openGameAccountRecharge(activity, "East", "Hero", "Server One", "r1", "s1");
        Intent page = nextScreen();
        assertEquals(PeldaDexSDK.getInstance().getPeldaDexRechargeURL(), page.getStringExtra("url"));
        Map<?, ?> cookies = (Map<?, ?>) page.getSerializableExtra("cookie");
        // The wps cookie is Base64-encoded JSON carrying the logged-in user id and the role name.
        JSONObject wps = new JSONObject(new String(Base64.decode((String) cookies.get("wps"))));
        assertEquals(userID, wps.getString("u8UserID"));
        assertEquals("Hero", wps.getString("roleName"));
        JSONObject kps = new JSONObject(new String(Base64.decode((String) cookies.get("kps"))));
        assertEquals(PeldaDexSDK.getInstance().getAppPubkey(), kps.getString("u8pubKey"));
        // kps holds the app public key and neither of the private keys.
        assertFalse(kps.has("u8priKey") || kps.has("osdkPriKey"));

        CommonWebActivity screen = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        // CommonWebActivity's content root holds one container, and its first child is the
        // BridgeWebView.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        BridgeWebView web = (BridgeWebView) root.getChildAt(0);
        // Each message names a bridge handler: rechargeCallback reports 1 and rechargeCancel
        // reports -1 through onRechargeResult.
        web.postMessage("{\"handlerName\":\"rechargeCallback\",\"data\":\"{}\"}");
        web.postMessage("{\"handlerName\":\"rechargeCancel\",\"data\":\"{}\"}");
        AppStart.settle();
        assertTrue(results.toString(), results.toString().contains("onRechargeResult [1, "));
        assertTrue(results.toString(), results.toString().contains("onRechargeResult [-1, "));
    }

    @Test
    public void rechargeBeforeTheOfficialChannelStartedTellsTheUser() throws Exception {
        initAndLogin();
        Field configs = MiGameSdk.class.getDeclaredField("sdkConfigurations");
        configs.setAccessible(true);
        Object started = configs.get(MiGameSdk.getInstance());
        configs.set(MiGameSdk.getInstance(), null); // as in a process where com.xiaomi.mgp.sdk was never inited
        try {
            PeldaDexPlatform.getInstance().openGameAccountRecharge(activity, "East", "Hero", "Server One", "r1", "s1");
        } finally {
            // Restoring in finally keeps later tests working even if the call throws.
            configs.set(MiGameSdk.getInstance(), started);
        }
        // No screen opens, and the user sees the channel-abnormal string resource as a toast.
        assertEquals(null, nextScreen());
        assertEquals(activity.getString(activity.getResources().getIdentifier(
                "peldadex_osdk_channel_abnormal", "string", activity.getPackageName())), ShadowToast.getTextOfLatestToast());
    }

    /** Job 9: no share plugin in this channel, so each share call answers 24. */
    @Test
    public void shareWithoutASharePluginAnswers24() {
        init(true);
        PeldaDexPlatform.getInstance().share(activity, new ShareParams());
        PeldaDexPlatform.getInstance().shareLink(activity, new ShareParams());
        PeldaDexPlatform.getInstance().sharePhoto(activity, new ShareParams());
        AppStart.settle();
        // frequency counts exact entries, so each of the three calls must answer 24 with the same
        // message.
        assertEquals(3, Collections.frequency(results, "onShareResult [24, unsupport channel jar]"));
    }

    /** Job 10: the device JSON; custom events and game behaviour reach OneTrack through ReportSDK. */
    @Test
    public void deviceInfoAndEventsReachTheReporters() throws Exception {
        init(true);
        JSONObject device = new JSONObject(PeldaDexPlatform.getInstance().getDeviceInfo());
        // Under this runner ua begins with "robolectric|", and uuid has 36 characters, the length
        // of a hyphenated UUID string.
        assertTrue(device.getString("ua").startsWith("robolectric|"));
        assertEquals(36, device.getString("uuid").length());
        assertTrue(device.has("oaid"));

        // Records are cleared so only this test's events are searched.
        OneTrack.records.clear();
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 3);
        PeldaDexPlatform.getInstance().reportEvent("game_level", params);
        PeldaDexPlatform.getInstance().gameBehavior("battle", "1.0", "u1", "s1", "win");
        // The params map prints as {level=3}, so the tracked line carries the event's params.
        assertTrue(OneTrack.records.toString(), OneTrack.records.toString().contains("track game_level {level=3}"));
        assertTrue(OneTrack.records.toString(), OneTrack.records.toString().contains("win"));
    }

    /** Job 3: the user's details from the server become the service page's cookies. */
    @Test
    public void customerServiceOpensTheServicePageWithTheUsersDetails() throws Exception {
        String userID = initAndLogin();
        PeldaDexPlatform.getInstance().openCustomerService(activity, "ddz", "Hero", "s1", "3");
        final Intent[] opened = new Intent[1];
        // A lambda can only assign through an effectively final reference, so the intent is
        // captured in a one-element array; await stops at the first screen found.
        await(() -> (opened[0] = nextScreen()) != null);
        Intent page = opened[0];
        assertEquals(EnvConstants.PAGE_SDK_IM_SERVICE, page.getStringExtra("url"));
        Map<?, ?> cookies = (Map<?, ?>) page.getSerializableExtra("cookie");
        // uid matches the logged-in user, and a new user's money cookie is "0".
        assertEquals(userID, cookies.get("uid"));
        assertEquals("Hero", cookies.get("rolename"));
        assertEquals("0", cookies.get("money"));
        assertFalse(((String) cookies.get("createtime")).isEmpty());
    }

    /** Job 5: the archive saved is the archive loaded; the server only ever holds it encrypted. */
    @Test
    public void cloudSaveThenLoadGivesTheSameArchive() throws Exception {
        initAndLogin();
        final List<String> got = new ArrayList<>();
        PeldaDexPlatform.getInstance().saveGameArchive(activity, new GameArchiveInfo("slot1", "{\"coins\":120}"),
                code -> got.add("saved " + code));
        // Load waits for save to answer, so the server holds the archive before it is read.
        await(() -> got.size() == 1);
        PeldaDexPlatform.getInstance().loadGameArchive(activity,
                (code, info) -> got.add("loaded " + code + " " + info.getFileName() + " " + info.getFileDataStr()));
        await(() -> got.size() == 2);
        assertEquals(Arrays.asList("saved 1", "loaded 1 slot1 {\"coins\":120}"), got);
        for (SdkServer.Request upload : AppStart.server.received("/archive")) {
            // Each upload to /archive is searched for the plain key "coins", and its absence shows
            // the body is not sent as plain text.
            assertFalse(upload.body.contains("coins"));
        }
    }

    @Test
    public void loadBeforeAnySaveReportsTheServersCode() throws Exception {
        initAndLogin();
        final List<String> got = new ArrayList<>();
        PeldaDexPlatform.getInstance().loadGameArchive(activity, (code, info) -> got.add(code + " " + info.getFileName()));
        await(() -> got.size() == 1);
        // The listener gets the server's NO_ARCHIVE code, with nothing after the space where the
        // file name would be.
        assertEquals(Collections.singletonList(PlatformRoutes.NO_ARCHIVE + " "), got);
    }

    /** Job 6: the promotion config, and a gift code's products; a used code fails with the server's code. */
    @Test
    public void promoConfigAndGiftCodes() throws Exception {
        // Products and gift codes are seeded on the server before login, so both replies can see
        // them.
        AppStart.platform.products.put("gold6", new JSONObject().put("productId", "gold6").put("productName", "60金币")
                .put("productPrice", 600).put("monetaryUnit", "CNY"));
        AppStart.platform.giftCodes.put("WELCOME", new JSONArray().put(new JSONObject()
                .put("productId", "gold6").put("productName", "60金币").put("count", 2)));
        initAndLogin();
        final List<String> got = new ArrayList<>();
        PeldaDexPlatform.getInstance().loadKrvConfig(activity, (code, content) -> got.add("krv " + code + " " + content));
        // The first exchange of WELCOME returns its product with count 2.
        exchange(got, "WELCOME");
        await(() -> got.size() == 2);
        // Exchanging the same code a second time fails with GIFT_CODE_INVALID.
        exchange(got, "WELCOME");
        await(() -> got.size() == 3);
        assertTrue(got.toString(), got.get(0).startsWith("krv 1 {") && got.get(0).contains("\"gold6\""));
        assertEquals(Arrays.asList("gift gold6 60金币 2", "failed " + PlatformRoutes.GIFT_CODE_INVALID), got.subList(1, 3));
    }

    private void exchange(final List<String> got, String code) {
        PeldaDexPlatform.getInstance().exchangeGiftCode(activity, code, new PeldaDexGiftCodeListener() {
            @Override
            public void onSuccess(List<GiftCodeInfo> list) {
                // Only the first GiftCodeInfo is reported, enough for this one-product code.
                got.add("gift " + list.get(0).getProductId() + " " + list.get(0).getProductName() + " " + list.get(0).getCount());
            }

            @Override
            public void onFailed(int errcode) {
                got.add("failed " + errcode);
            }
        });
    }

    /** Job 7: the asked products that exist come back keyed by id; queryPurchase lists what the user paid for. */
    @Test
    public void fetchProductsAndRestoredPurchases() throws Exception {
        AppStart.platform.products.put("gold30", new JSONObject().put("productId", "gold30").put("productName", "300金币")
                .put("productPrice", 3000).put("monetaryUnit", "CNY"));
        String userID = initAndLogin();
        // One existing id and one unknown id are asked for; only gold30 comes back in the map,
        // under result code 52011.
        PeldaDexPlatform.getInstance().fetchProducts(activity, Arrays.asList("gold30", "nosuch"));
        await(() -> results.toString().contains("onFetchProductsResult"));
        assertTrue(results.toString(), results.toString().contains("onFetchProductsResult [52011, {gold30="));

        AppStart.platform.paid.put(userID, Collections.singletonList("gold30")); // a test alone marks it paid
        final List<String> got = new ArrayList<>();
        // queryPurchase answers true with the ids the current user paid for.
        PeldaDexPlatform.getInstance().queryPurchase(activity, (ok, ids) -> got.add(ok + " " + ids));
        await(() -> got.size() == 1);
        assertEquals(Collections.singletonList("true [gold30]"), got);
    }

    /** Job 8: each of the role's fields reaches the server in its own field. */
    @Test
    public void roleProfileSendsEachFieldInItsOwnField() throws Exception {
        String userID = initAndLogin();
        PeldaDexPlatform.getInstance().submitGameRoleProfile("s7", "Server Seven", "r42", "12", "Hero");
        await(() -> !AppStart.server.received("/user/addServerDistrictRole").isEmpty());
        List<SdkServer.Request> got = AppStart.server.received("/user/addServerDistrictRole");
        // Only the last request to this path is checked, in case more than one role submit
        // arrived.
        Map<String, String> query = got.get(got.size() - 1).query;
        assertEquals(userID, query.get("userID"));
        assertEquals("s7", query.get("serverId"));
        assertEquals("Server Seven", query.get("serverName"));
        assertEquals("r42", query.get("roleId"));
        assertEquals("12", query.get("roleLevel"));
        assertEquals("Hero", query.get("roleName"));
    }

    /** Job 11: the Application runs its proxies at start; a bought install (sub-channel set) keeps its report session. */
    @Test
    public void appStartOfABoughtInstallStoresItsPointSession() throws Exception {
        Field subChannel = PeldaDexSDK.class.getDeclaredField("subChannel");
        subChannel.setAccessible(true);
        subChannel.set(PeldaDexSDK.getInstance(), 4); // this install came through ad channel 4
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(activity);
        AppLog.records.clear();
        try {
            // Rerunning the Application's onCreate starts its proxies again, this time with the
            // sub-channel set.
            RuntimeEnvironment.getApplication().onCreate();
            // Polls up to 100 times at 50 ms, about five seconds, since the session is stored from
            // a background thread.
            for (int i = 0; i < 100 && prefs.getString("pointSession").isEmpty(); i++) {
                Thread.sleep(50);
            }
            // The stored session is 32 characters long.
            assertEquals(32, prefs.getString("pointSession").length());
            List<SdkServer.Request> open = AppStart.server.received("/sdk/open_v2");
            // The last /sdk/open_v2 request's data carries subChannelID 4.
            assertEquals(4, open.get(open.size() - 1).data.getInt("subChannelID"));
            assertTrue(AppLog.records.toString(), AppLog.records.toString().contains("init "));
        } finally {
            // Resetting the sub-channel and blanking pointSession keeps later tests from seeing
            // this install's state.
            subChannel.set(PeldaDexSDK.getInstance(), 0);
            prefs.putString("pointSession", "");
        }
    }

    /** A game of another area: init reads that area's server settings and succeeds. */
    @Test
    public void initInAnotherAreaReadsItsServerSettings() {
        // The RU area makes init read that area's server settings, and success code 1 is still
        // expected.
        PeldaDexPlatform.getInstance().init(activity, new AppConfig.Builder()
                .setCustomPrivacyPolicyAccepted(true).setGameArea(PeldaDexArea.RU).build(), listener);
        AppStart.settle();
        assertTrue(results.toString(), results.contains("onInitResult [1, init success]"));
    }
}
