/*
 * Stand-in for the com.xiaomi.mgp.sdk server's paths of the login plugins (a game's server is not
 * rebuilt here), on SdkServer beside MgpRoutes, whose envelope and accounts they use:
 * - user/verifyCode: a new 6-digit code for the mobile number, valid for 5 minutes (the SMS is not
 *   sent; the code reads it from the answer);
 * - user/v3/login with loginType "mgpmobile" (channel 23): the code must be the last one sent to
 *   that number and still valid (2005 expired or never sent, 2006 not matching); then, as every
 *   other channel, handed on to MgpRoutes' login;
 * - user/v3/login with loginType "flashMobile" (Shanyan) or "neteasy" (NetEase): the one-tap
 *   token (Shanyan's token, NetEase's access code) is exchanged, once, for the number that the
 *   stand-in issued it for, and that number's user logs in (the user of an SMS login with it); an
 *   unknown or used token answers 2004.
 */
package com.jalratix.stub;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.netease.nis.quicklogin.QuickLogin;

import org.json.JSONObject;

public class PluginRoutes {
    public static final int CODE_EXPIRED = 2005;
    public static final int CODE_MISMATCH = 2006;
    private static final long CODE_LIFETIME = 5 * 60 * 1000L;

    private final MgpRoutes mgp;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // mobile -> {code, sent at}

    public PluginRoutes(MgpRoutes mgp) {
        this.mgp = mgp;
    }

    /** After MgpRoutes.register: user/v3/login is checked here first. */
    public void register(SdkServer server) {
        server.route("/user/verifyCode", this::verifyCode);
        server.route("/user/v3/login", this::login);
    }

    /** The code last sent to a mobile number (what its owner reads in the SMS), or null. */
    public String sentCode(String mobile) {
        String[] sent = codes.get(mobile);
        return sent == null ? null : sent[0];
    }

    private String verifyCode(SdkServer.Request r) throws Exception {
        if (mgp.open(r) == null) {
            return MgpRoutes.fail(MgpRoutes.SIGN_ERROR, "sign error");
        }
        String mobile = r.data.optString("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return MgpRoutes.fail(7001, "mobile error");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        JSONObject data = new JSONObject();
        data.put("mobile", mobile);
        data.put("verifyCode", code);
        return mgp.rsaReply(data);
    }

    private String login(SdkServer.Request r) throws Exception {
        if (mgp.open(r) == null) {
            return MgpRoutes.fail(MgpRoutes.SIGN_ERROR, "sign error");
        }
        JSONObject extension = r.data.optJSONObject("extension");
        String loginType = extension == null ? "" : extension.optString("loginType");
        if (loginType.equals("flashMobile") || loginType.equals("neteasy")) {
            String mobile = loginType.equals("flashMobile")
                    ? OneKeyLoginManager.issued.remove(extension.optString("token"))
                    : QuickLogin.issued.remove(extension.optString("accessToken"));
            if (mobile == null) {
                return MgpRoutes.fail(MgpRoutes.LOGIN_REFUSED, "one-tap token refused");
            }
            return mgp.login(r, mobile);
        }
        if (loginType.equals("mgpmobile")) {
            String[] sent = codes.get(extension.optString("mobile"));
            if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME) {
                return MgpRoutes.fail(CODE_EXPIRED, "verify code expired");
            }
            if (!sent[0].equals(extension.optString("verifyCode"))) {
                return MgpRoutes.fail(CODE_MISMATCH, "verify code mismatch");
            }
            codes.remove(extension.optString("mobile"));
        }
        return mgp.login(r);
    }
}
