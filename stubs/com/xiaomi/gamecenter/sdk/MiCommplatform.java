/*
 * Stand-in for the Xiaomi game-center SDK (MiCommplatform), a sign-in and billing service that
 * cannot be had here. Sign-in answers a signed-in account (uid and session made on this device);
 * pay answers unpaid (a failure code, so nothing is charged); the exit dialog answers with the
 * choice set in exitChoice (stay by default; 10001 = exit). Every request is kept in `requests`.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    /** The exit dialog's answer: 10001 exits, anything else stays in the game. */
    public static final int EXIT_STAY = 10002;
    public static int exitChoice = EXIT_STAY;
    /** Pay answer: -18004 (pay failed); unpaid unless a test sets it. */
    public static int payResult = -18004;
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static MiCommplatform instance;
    private MiAccountInfo account;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public static void Init(Application application, MiAppInfo appInfo, OnInitProcessListener listener) {
        record("Init appId=" + appInfo.getAppId());
        listener.finishInitProcess(Collections.singletonList("mi"), 0);
        listener.onMiSplashEnd();
    }

    public void onUserAgreed(Activity activity) {
        record("onUserAgreed");
    }

    /** Signs in on this device: the first login makes an account, later ones get a new session. */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        if (account == null) {
            account = new MiAccountInfo(String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L)),
                    UUID.randomUUID().toString());
        } else {
            account = new MiAccountInfo(account.getUid(), UUID.randomUUID().toString());
        }
        record("miLogin uid=" + account.getUid());
        final MiAccountInfo signedIn = account;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(0, signedIn);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener, String type, String cardContent) {
        record("miUniPay " + buyInfo);
        final int code = payResult;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        record("miAppExit");
        final int code = exitChoice;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onExit(code);
            }
        });
    }

    private static void record(String line) {
        requests.add(line);
        Log.d(TAG, line);
    }
}
