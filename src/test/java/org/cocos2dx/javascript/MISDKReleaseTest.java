/*
 * Drives the game script's bridge calls through AppStart against the local SDK server, then checks
 * both ends: the lines handed to the script in Cocos2dxJavascriptJavaBridge.evaluated and the
 * requests the server recorded. Each test launches the app, makes calls with AppStart.call, and
 * waits with await for the expected script callback, because server replies arrive on background
 * threads. Tests switch the server down and up to reach failure paths, and set MiCommplatform's
 * static payResult and exitChoice to choose what the SDK answers. FreshInstall runs each test
 * method in a sandbox of its own, so static state from one test does not carry into the next.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalratix.stub.SdkServer;
import com.peldadex.sdk.PeldaDexVisitorID;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.tendcloud.tenddata.TCAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.stat.MiStat;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** The game script's account and pay calls (MISDKRelease), each on a fresh install, against the server stand-in. */
@RunWith(MISDKReleaseTest.FreshInstall.class)
public class MISDKReleaseTest {

    /** Each test in a sandbox of its own: a new process, so the SDK's singletons start over. */
    public static class FreshInstall extends RobolectricTestRunner {
        public FreshInstall(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * The package "fresh.<method name>" need not contain any class. It only makes each
         * method's instrumentation configuration different, so Robolectric builds a separate
         * sandbox for each test instead of reusing one.
         */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("fresh." + method.getName()).build();
        }
    }

    /**
     * The %d is the first int argument (0 is the regular pay, 1 the game's custom pay) and %s is
     * the price. The JSON arguments are escaped twice: once for Java, then once for AppStart.split
     * and AppStart.value, which keep \" inside quotes and turn it into a plain quote. For example,
     * String.format(PAY, 0, "600") passes a second JSON argument of {"price":"600",...}.
     */
    private static final String PAY = "MISDKRelease.MiPayJson(%d, \"http://game.example/notify\", "
            + "\"{\\\"extInfo\\\":\\\"ext-1\\\",\\\"cp_user_info\\\":\\\"cp-7\\\"}\", "
            + "\"{\\\"price\\\":\\\"%s\\\",\\\"coinNum\\\":60,\\\"productId\\\":\\\"gem60\\\",\\\"productName\\\":\\\"60 gems\\\","
            + "\\\"productDesc\\\":\\\"gems\\\",\\\"userId\\\":\\\"role-1\\\",\\\"userLevel\\\":\\\"12\\\",\\\"userName\\\":\\\"Li\\\","
            + "\\\"serverId\\\":\\\"s1\\\",\\\"serverName\\\":\\\"North\\\",\\\"vipLevel\\\":\\\"3\\\"}\")";
    /**
     * The prefix of the script callback that carries the login result as a JSON object.
     */
    private static final String LOGIN = "OnLoginSuccess(";

    /**
     * Returns the bridge's list itself, so background threads can still append to it while a test
     * reads it.
     */
    private static List<String> js() {
        return Cocos2dxJavascriptJavaBridge.evaluated;
    }

    /** Runs until the game script gets a line starting with expect after line from (server calls run in the background). */
    private static String await(int from, String expect) {
        // Up to 100 rounds, each waiting at most one settle. Every round rescans from `from`, so a
        // line that arrived during the last settle is found, and lines from earlier calls never
        // match.
        for (int i = 0; i < 100; i++) {
            // Copies the tail first so the loop does not iterate a list that a background callback
            // may be appending to.
            for (String line : new ArrayList<>(js().subList(from, js().size()))) {
                if (line.startsWith(expect)) {
                    return line;
                }
            }
            AppStart.settle();
        }
        throw new AssertionError("no " + expect + " in " + js());
    }

    /** One bridge call and the script line it ends in. */
    private static String call(String call, String expect) throws Exception {
        // Records the size before the call, so only lines produced by this call can satisfy
        // expect.
        int from = js().size();
        AppStart.call(call);
        return await(from, expect);
    }

    private static JSONObject login(String call) throws Exception {
        String line = call(call, LOGIN);
        // Drops the prefix and the last two characters, so OnLoginSuccess({"uid":"5"}); yields
        // {"uid":"5"}.
        return new JSONObject(line.substring(LOGIN.length(), line.length() - 2));
    }

    private static JSONObject last(String path) {
        // Takes the newest request on that path; with none recorded, get(-1) throws.
        List<SdkServer.Request> list = AppStart.server.received(path);
        return list.get(list.size() - 1).data;
    }

    /** The Xiaomi sign-in stand-in forgets its account: the next sign-in is another account. */
    private static void anotherXiaomiAccount() throws Exception {
        Field account = MiCommplatform.class.getDeclaredField("account");
        account.setAccessible(true);
        account.set(MiCommplatform.getInstance(), null);
    }

    /** A guest: the Xiaomi login finds the server down, then the player logs in as a guest. */
    private static JSONObject guest() throws Exception {
        AppStart.launch();
        // The order matters. The server stays down until the failure callback has been awaited, so
        // the channel login cannot reach it before the guest login starts.
        AppStart.server.down();
        call("MISDKRelease.MiLogin()", "OnLoginFail(\"Login Fail\");");
        AppStart.server.up();
        return login("MISDKRelease.TouristLogin()");
    }

    @Test
    public void startLogsInWithTheXiaomiAccountAndEachAccountIsItsOwnUser() throws Exception {
        AppStart.launch();
        JSONObject first = login("MISDKRelease.MiLogin()");
        // The request's extension field is itself a JSON string. Its sid and token must come back
        // to the script as miUid and miSession.
        JSONObject sent = new JSONObject(last("/user/getToken_v3").getString("extension"));
        assertEquals(sent.getString("sid"), first.getString("miUid"));
        assertEquals(sent.getString("token"), first.getString("miSession"));
        assertFalse(first.getBoolean("isTouristAccount"));
        assertTrue(first.getString("uid").matches("\\d+"));
        assertTrue(MiStat.records.toString(), MiStat.records.contains("trackEvent dot {eventValue=24}"));

        // With the account cleared, ChannelLogin signs in as a different account, which must get
        // both a new uid and a new miUid.
        anotherXiaomiAccount();
        JSONObject second = login("MISDKRelease.ChannelLogin()");
        assertNotEquals(first.getString("uid"), second.getString("uid"));
        assertNotEquals(first.getString("miUid"), second.getString("miUid"));
    }

    @Test
    public void touristLoginGivesAGuestOfThisDevice() throws Exception {
        JSONObject guest = guest();
        assertTrue(guest.getBoolean("isTouristAccount"));
        // One canTouristLogin request after the first guest login. The repeat at the next check
        // must return the same uid, since the device's visitor ID is what identifies the guest.
        assertEquals(1, AppStart.server.received("/user/canTouristLogin").size());
        assertEquals(PeldaDexVisitorID.getInstance().getID(), last("/user/touristLogin_v3").getString("uniqueIdentify"));
        assertEquals(guest.getString("uid"), login("MISDKRelease.TouristLogin()").getString("uid"));
    }

    @Test
    public void bindIdBindsTheGuestOnceAndAnAccountOnlyOnce() throws Exception {
        JSONObject guest = guest();
        // Callback prefixes must match exactly, including the spaces inside the quotes.
        call("MISDKRelease.BindId(\"player-7\")", "OnBindResult(\" bindsuccess \")");
        JSONObject bind = last("/user/touristBind_v3");
        assertEquals(guest.getString("uid"), bind.getString("userId"));
        // The bind carries the channel account's session, whose JSON holds a sid.
        assertTrue(bind.getString("extension").contains("\"sid\""));

        // A second bind of the same guest ends in AccountHasBind() rather than a bind result.
        call("MISDKRelease.BindId(\"player-7\")", "AccountHasBind()"); // the account is bound now
    }

    @Test
    public void getInitDataAnswersTheChannelsInitData() throws Exception {
        AppStart.launch();
        login("MISDKRelease.MiLogin()");
        call("MISDKRelease.GetInitData()", "GetInitDataBack()"); // the Xiaomi channel has no custom init data
    }

    @Test
    public void payOrdersFromTheServerThenXiaomiPayAnswers() throws Exception {
        AppStart.launch();
        String uid = login("MISDKRelease.MiLogin()").getString("uid");
        // Even when payment fails, the order is fetched from the server first; only then is
        // miUniPay requested.
        call(String.format(PAY, 0, "600"), "OnPayFail(\" On Pay Fail \")"); // unpaid
        JSONObject order = last("/pay/getOrderID_v3");
        assertEquals("gem60", order.getString("productID"));
        assertEquals("role-1", order.getString("roleID"));
        assertEquals("http://game.example/notify", order.getString("notifyUrl"));
        assertEquals(uid, order.getString("userID"));
        assertTrue(order.getString("extension").contains("cp-7"));
        assertTrue(MiCommplatform.requests.toString(), MiCommplatform.requests.get(MiCommplatform.requests.size() - 1).startsWith("miUniPay"));

        MiCommplatform.payResult = 0; // paid: only a test may say so
        call(String.format(PAY, 0, "600"), "OnPaySuccess(\" On Pay Success \")");
        call(String.format(PAY, 1, "600"), "OnPaySuccess(\" On Pay Success \")"); // the game's custom pay pays as pay does
        // One order per pay call: the unpaid one, the paid one and the custom pay.
        assertEquals(3, AppStart.server.received("/pay/getOrderID_v3").size());
    }

    @Test
    public void exitDialogStaysOrEndsTheGame() throws Exception {
        AppActivity game = AppStart.launch();
        login("MISDKRelease.MiLogin()");
        AppStart.call("MISDKRelease.ExitSDK()");
        // With the default choice, the exit dialog keeps the game running.
        assertEquals("miAppExit", MiCommplatform.requests.get(MiCommplatform.requests.size() - 1));
        assertFalse(game.isFinishing());

        // Choosing exit makes the code end the process. The temporary security manager turns
        // System.exit into a SecurityException, so the JVM running the tests survives.
        MiCommplatform.exitChoice = 10001;
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, so only exit is stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Putting the status in the message lets the test assert that exit code 0 was
                // used.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            AppStart.call("MISDKRelease.ExitSDK()");
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the previous manager even when the assertion fails, so later code can exit
            // normally.
            System.setSecurityManager(before);
        }
        // The activity was finished before the process exit was attempted.
        assertTrue(game.isFinishing());
    }

    @Test
    public void customEventReachesBothStats() throws Exception {
        AppStart.launch();
        login("MISDKRelease.MiLogin()");
        // The third argument "8" shows up as eventValue=8 in the MiStat record, and the event name
        // appears in the TCAgent records.
        AppStart.call("MIStatsApplication.miStatsCustomEvent(\"dot\", \"room_enter\", \"8\", \"CountEvent\")");
        assertTrue(TCAgent.records.toString(), TCAgent.records.toString().contains("room_enter"));
        assertTrue(MiStat.records.toString(), MiStat.records.contains("trackEvent dot {eventValue=8}"));
    }

    @Test
    public void failuresReachTheGame() throws Exception {
        assertTrue(guest().getBoolean("isTouristAccount")); // after the Xiaomi login's OnLoginFail
        AppStart.server.down();
        // A bind that finds the server down reports bindfailed to the script.
        call("MISDKRelease.BindId(\"player-7\")", "OnBindResult(\" bindfailed \")");
        AppStart.server.up();

        int before = js().size();
        AppStart.call(String.format(PAY, 0, "6.00")); // a price that is not a whole number of fen
        // No script line and no order request, so the call stops before any network work.
        assertEquals(before, js().size());
        assertEquals(0, AppStart.server.received("/pay/getOrderID_v3").size());
    }

    @Test
    public void lastTimeLoginFollowsHowThePlayerLoggedInLastTime() throws Exception {
        AppActivity game = AppStart.launch();
        AppStart.server.down();
        call("MISDKRelease.MiLogin()", "OnLoginFail");
        AppStart.server.up();
        int from = js().size();
        PeldaDexPlatform.getInstance().lastTimeLogin(game); // a new install: the game asks how to log in
        // With no login recorded, the game is asked which way to log in.
        await(from, "LoginWay()");

        login("MISDKRelease.TouristLogin()");
        from = js().size();
        PeldaDexPlatform.getInstance().lastTimeLogin(game); // the last login was a guest's
        assertTrue(await(from, LOGIN).contains("\"isTouristAccount\":true"));
        // The second guest login request comes from lastTimeLogin repeating the guest login.
        assertEquals(2, AppStart.server.received("/user/touristLogin_v3").size());

        call("MISDKRelease.BindId(\"player-7\")", "OnBindResult(\" bindsuccess \")");
        login("MISDKRelease.ChannelLogin()");
        from = js().size();
        PeldaDexPlatform.getInstance().lastTimeLogin(game); // the last login was the Xiaomi account's
        assertTrue(await(from, LOGIN).contains("\"isTouristAccount\":false"));
        // The second token request comes from lastTimeLogin repeating the account login after the
        // bind.
        assertEquals(2, AppStart.server.received("/user/getToken_v3").size());
    }
}
