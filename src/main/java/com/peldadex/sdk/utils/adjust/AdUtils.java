/*
 * Forwards calls to helper classes that are looked up by name at run time, so this code compiles
 * without them. Each method loads the class, gets its singleton through a public getInstance
 * method, then calls one public method on it by name and parameter types. Any reflection failure
 * is printed and swallowed, so callers never see it.
 */
package com.peldadex.sdk.utils.adjust;

import android.content.Context;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.XmToken;

import java.lang.reflect.Method;

public class AdUtils {

    /**
     * Passes the payment parameters to AdJustManager.event. getInstance is invoked with the Class
     * object as receiver, which reflection ignores for a static method.
     */
    public static void event(PayParams payInfo) {
        Class[] argTypes = new Class[] { PayParams.class };
        Object[] arguments = new Object[]{payInfo};

        try {
            Class cls = Class.forName("com.peldadex.sdk.adjust.AdJustManager");
            Object adjust = cls.getMethod("getInstance").invoke(cls);
            Method addSessionCallbackParameter = cls.getMethod("event",argTypes);
            addSessionCallbackParameter.setAccessible(true);
            addSessionCallbackParameter.invoke(cls.cast(adjust),arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addSession() {
        XmToken instance = XmToken.getInstance();
        // With no XmToken instance there is no user id to send, so the call is skipped silently.
        if (instance != null) {
            Class[] argTypes = new Class[] { String.class };
            // Concatenation turns the user id into the single String argument that
            // addSessionCallbackParameter is looked up with.
            Object[] arguments = new Object[]{"" + instance.getUserId()};

            try {
                Class cls = Class.forName("com.peldadex.sdk.adjust.AdJustManager");
                Object adjust = cls.getMethod("getInstance").invoke(cls);
                Method addSessionCallbackParameter = cls.getMethod("addSessionCallbackParameter",argTypes);
                addSessionCallbackParameter.setAccessible(true);
                addSessionCallbackParameter.invoke(cls.cast(adjust),arguments);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void buglyInit() {
        Class[] argTypes = new Class[] { Context.class };
        // The application is read before the try block, so an exception here is not caught by it.
        Object[] arguments = new Object[]{PeldaDexSDK.getInstance().getApplication()};

        try {
            Class cls = Class.forName("com.peldadex.sdk.adjust.BuglyUtil");
            Object adjust = cls.getMethod("getInstance").invoke(cls);
            Method addSessionCallbackParameter = cls.getMethod("init",argTypes);
            addSessionCallbackParameter.setAccessible(true);
            addSessionCallbackParameter.invoke(cls.cast(adjust),arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
