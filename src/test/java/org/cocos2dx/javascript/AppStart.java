package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.javascript.ad.SplashAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: starts the app as Android would (launcher, SplashActivity, AppActivity), then
 * makes the game script's bridge calls given in -Dcalls ("Class.method(args);..."), as the engine's
 * bridge does, and lets the main looper and background work settle after each.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String[] PACKAGES = {
            "org.cocos2dx.javascript.", "org.cocos2dx.javascript.ad.", "org.cocos2dx.javascript.talkingData.", ""};

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out; // the program's log lines (android.util.Log) show with the [js] lines
        launch();
        for (String call : split(System.getProperty("calls", ""), ';')) {
            if (!call.trim().isEmpty()) {
                System.out.println("[call] " + call.trim() + " -> " + call(call.trim()));
            }
        }
    }

    /** Launcher → SplashActivity → AppActivity; returns the game's activity. */
    public static AppActivity launch() {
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

    /** Runs the main looper until nothing has been posted to it for a while (background work too). */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 6; i++) {
            looper.idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            quiet = looper.isIdle() ? quiet + 1 : 0;
        }
        looper.idle();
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
