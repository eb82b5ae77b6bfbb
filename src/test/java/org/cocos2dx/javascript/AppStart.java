package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.jalratix.stub.AccountRoutes;
import com.jalratix.stub.MgpRoutes;
import com.jalratix.stub.PlatformRoutes;
import com.jalratix.stub.PluginRoutes;
import com.jalratix.stub.ProtectionRoutes;
import com.jalratix.stub.SdkServer;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.utils.network.OkHttpClientManager;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.utils.HttpSender;

import org.cocos2dx.javascript.ad.SplashAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part: starts the app as Android would (launcher, SplashActivity, AppActivity), then
 * makes the game script's bridge calls given in -Dcalls ("Class.method(args);..."), as the engine's
 * bridge does, and lets the main looper and background work settle after each. The SDK's server is
 * the stand-in in stubs/ (com.jalratix.stub), which launch() starts and points the SDK at.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String[] PACKAGES = {
            "org.cocos2dx.javascript.", "org.cocos2dx.javascript.ad.", "org.cocos2dx.javascript.talkingData.", ""};
    /** The SDK's server stand-in on 127.0.0.1, started by the first launch(). */
    public static SdkServer server;
    /** The peldadex service paths on that server (cloud save, gift codes, products, app start). */
    public static PlatformRoutes platform;
    /** The com.xiaomi.mgp.sdk paths on that server (users, sessions, orders). */
    public static MgpRoutes mgp;
    /** Its login plugins' paths (mobile codes) and its real-name, minor-protection and phone-binding paths. */
    public static PluginRoutes plugins;
    public static ProtectionRoutes protection;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out; // the program's log lines (android.util.Log) show with the [js] lines
        launch();
        for (String call : split(System.getProperty("calls", "MISDKRelease.MiLogin()"), ';')) {
            if (!call.trim().isEmpty()) {
                System.out.println("[call] " + call.trim() + " -> " + call(call.trim()));
            }
        }
    }

    /** Launcher → SplashActivity → AppActivity; returns the game's activity. */
    public static AppActivity launch() {
        serve(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashAd.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            settle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        Activity second = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        Intent game = shadowOf(second).getNextStartedActivity();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, game).setup().get();
        settle();
        System.out.println("[start] " + activity.getClass().getName());
        return activity;
    }

    /**
     * Starts the server stand-in with the app config's keys; the SDK's debug file .file_sdk_env points it there.
     * The SDKs read that file only in a debuggable build, which is what this host runs.
     */
    private static void serve(Context app) {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            if (server == null) {
                Properties config = new Properties();
                config.load(app.getAssets().open(PeldaDexSDK.CONFIG_FILE));
                server = SdkServer.start();
                AccountRoutes accounts = new AccountRoutes(config.getProperty("PeldaDexAPPKEY"), config.getProperty("PeldaDexPRIKEY"));
                accounts.register(server);
                platform = new PlatformRoutes(accounts, config.getProperty("PeldaDexPRIKEY"));
                platform.register(server);
                Properties mgpConfig = new Properties();
                mgpConfig.load(app.getAssets().open("mi_osdk_configs.properties"));
                mgp = new MgpRoutes(mgpConfig.getProperty("appkey"), mgpConfig.getProperty("CLIENT_PRIVATE_KEY"));
                mgp.register(server);
                plugins = new PluginRoutes(mgp);
                plugins.register(server);
                protection = new ProtectionRoutes(mgp, plugins);
                protection.register(server);
            }
            try (FileWriter env = new FileWriter(new File(app.getExternalFilesDir(null), ".file_sdk_env"))) {
                env.write("PeldaDexSERVER_URL=" + server.url() + "\n");
                env.write("SDK_SERVER_BASEURL=" + server.url() + "/\n"); // com.xiaomi.mgp.sdk's EnvConstants
                env.write("SDK_ANTI_HEARTBEAT_URL=" + server.url() + "/behavior/heartbeat\n");
                env.write("SDK_PAGE_URL_RM=" + server.url() + "/page/realname-info\n");
                for (String page : new String[]{"CONTACT_US", "PRIVACY", "FAQ", "FEEDBACK", "IM_SERVICE"}) {
                    env.write("PeldaDex_PAGE_" + page + "=" + server.url() + "/page/" + page.toLowerCase() + "\n");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until it has been idle, and the SDKs' background work ended, for a while:
     * their pools and AsyncTask's have no task running or queued and no OkHttp call is out (at most ~30 s).
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 6; i++) {
            looper.idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            quiet = looper.isIdle() && !working() ? quiet + 1 : 0;
        }
        looper.idle();
    }

    private static boolean working() {
        try {
            Field senders = HttpSender.class.getDeclaredField("sExecutor");
            senders.setAccessible(true);
            for (Object pool : new Object[]{PeldaDexUtils.getThreadPool(), SdkUtils.getThreadPool(),
                    AsyncTask.THREAD_POOL_EXECUTOR, senders.get(null)}) {
                ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
                if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                    return true;
                }
            }
            return OkHttpClientManager.getOkHttpClient().dispatcher().runningCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One bridge call, "Class.method(1, true, \"text\")"; returns what the method returns. */
    public static Object call(String call) throws Exception {
        int open = call.indexOf('(');
        String target = call.substring(0, open).trim();
        String className = target.substring(0, target.lastIndexOf('.'));
        String methodName = target.substring(target.lastIndexOf('.') + 1);
        List<String> args = split(call.substring(open + 1, call.lastIndexOf(')')), ',');
        if (args.size() == 1 && args.get(0).trim().isEmpty()) {
            args.clear();
        }
        Class<?> cls = null;
        for (String pkg : PACKAGES) {
            try {
                cls = Class.forName(pkg + className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(methodName) && m.getParameterTypes().length == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = value(m.getParameterTypes()[i], args.get(i).trim());
                }
                m.setAccessible(true);
                Object result = m.invoke(null, values);
                settle();
                return result;
            }
        }
        throw new NoSuchMethodException(call);
    }

    private static Object value(Class<?> type, String arg) {
        if (arg.startsWith("\"")) {
            return arg.substring(1, arg.length() - 1).replace("\\\"", "\"");
        }
        if (type == int.class) {
            return Integer.parseInt(arg);
        }
        if (type == float.class) {
            return Float.parseFloat(arg);
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return "null".equals(arg) ? null : arg;
    }

    /** Splits on sep outside double-quoted strings. */
    private static List<String> split(String text, char sep) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && quoted && i + 1 < text.length()) {
                part.append(c).append(text.charAt(++i));
                continue;
            }
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == sep && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }
}
