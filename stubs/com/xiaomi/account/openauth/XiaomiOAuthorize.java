/*
 * Stand-in for the Xiaomi account OAuth SDK's XiaomiOAuthorize (com.xiaomi.account.openauth), a
 * sign-in service that is not rebuilt here. startGetOAuthCode shows a plain authorisation dialog on
 * the caller's activity: "授权" answers a fresh OAuth code for the app id through the future,
 * "取消" (or closing the dialog) answers OperationCanceledException; an app id that is not set
 * answers XMAuthericationException. A code stands for the device's Xiaomi account (the system
 * account of type com.xiaomi, added at the first authorisation) and is kept in `issued` (code ->
 * account id) for the game's server to exchange once.
 */
package com.xiaomi.account.openauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class XiaomiOAuthorize {
    /** The codes given out and not yet exchanged, with the account id each stands for. */
    public static final Map<String, String> issued = new ConcurrentHashMap<>();
    private long appId;
    private String redirectUrl;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        return this;
    }

    public XiaomiOAuthorize setSkipConfirm(boolean skipConfirm) {
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(final Activity activity) {
        final XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthFuture<>();
        if (appId <= 0) {
            future.fail(new XMAuthericationException("invalid appId " + appId));
            return future;
        }
        final String state = UUID.randomUUID().toString();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("小米帐号授权")
                        .setMessage("应用 " + appId + " 申请获取你的小米帐号信息")
                        .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String code = UUID.nameUUIDFromBytes((appId + redirectUrl + state).getBytes()).toString().replace("-", "");
                                issued.put(code, deviceAccount(activity));
                                future.set(new XiaomiOAuthResults(code, state));
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                future.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                future.cancel();
                            }
                        })
                        .show();
            }
        });
        return future;
    }

    /** The Xiaomi account signed in on this device; the first authorisation adds one. */
    private static String deviceAccount(Activity activity) {
        AccountManager manager = AccountManager.get(activity.getApplicationContext());
        Account[] accounts = manager.getAccountsByType("com.xiaomi");
        if (accounts.length > 0) {
            return accounts[0].name;
        }
        Account account = new Account(String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L)), "com.xiaomi");
        manager.addAccountExplicitly(account, null, null);
        return account.name;
    }
}
