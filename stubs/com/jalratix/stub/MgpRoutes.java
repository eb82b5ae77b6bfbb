/*
 * Stand-in for the com.xiaomi.mgp.sdk server's user and order paths (a game's server is not rebuilt
 * here), on SdkServer. It speaks that SDK's own envelope: {appid, timestamp, nonce, sdkVersion,
 * [token], data, sign}, answered {code, desc, data} with code 1 for success.
 * - user/v3/login, user/v3/refreshToken: data RSA-encrypted in blocks (of the Base64 text) with the
 *   config's public key, signed md5(sorted k=v& + appkey); answered AES-CBC with the request's
 *   clientAesKey.
 * - other v3 paths: data AES-CBC with the session's aesKey, signed with appkey + signKey; an unknown
 *   token answers 2003 (access token expired).
 * - the plain paths: data RSA-encrypted like the login paths; answered RSA-encrypted with the same
 *   key pair (the config names one pair: SERVER_PUBLIC_KEY and CLIENT_PRIVATE_KEY).
 * Users, sessions and orders are made from the requests; an order is paid only when a test, playing
 * the billing service's notice, says so (paid). PluginRoutes hands user/v3/login on to login here.
 * A user is found by a channel's account: the extension's id, for Xiaomi (channel 10) the account
 * that the OAuth stand-in issued the code for (each code once), or an account bound to the user
 * (bind, from ProtectionRoutes' user/v3/platformAccountBind); queryAccountBind lists those bound.
 */
package com.jalratix.stub;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.json.JSONArray;
import org.json.JSONObject;

public class MgpRoutes {
    public static final int SIGN_ERROR = 2001;
    public static final int HAS_BIND = 2002;
    public static final int TOKEN_EXPIRED = 2003;
    public static final int LOGIN_REFUSED = 2004;
    public static final int REFRESH_EXPIRED = 2009;
    /** Order states: created and not paid, paid. */
    public static final int ORDER_CREATED = 1;
    public static final int ORDER_PAID = 3;

    /** One signed-in account: userId, channel, name and the current session keys. */
    public static class Session {
        public long userId;
        public int channelId;
        public String name;
        public String mobile = "";
        public String token;
        public String refreshToken;
        public String aesKey;
        public String signKey;
    }

    private final String appKey;
    private final PrivateKey privateKey;
    private final PublicKey publicKey;
    private final Map<String, Session> accounts = new ConcurrentHashMap<>(); // "channel:account" -> session
    private final Map<String, Session> byToken = new ConcurrentHashMap<>();
    private final Map<String, Session> byRefresh = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<Long, Boolean> privacyGrants = new ConcurrentHashMap<>();
    /** The login channels this app has on the server ({channelId, subChannel, appid, appKey}); none unless set. */
    public final JSONArray loginConfig = new JSONArray();
    /** The visitor's bind tips ({tipMinute}: minutes of play at which the bind tip shows); none unless set. */
    public final JSONArray touristBindTip = new JSONArray();
    private final AtomicLong nextUser = new AtomicLong(700001);
    private final AtomicLong nextOrder = new AtomicLong(1);

    /** appKey and privateKey (PKCS#8, Base64) as the app's mi_osdk_configs.properties names them. */
    public MgpRoutes(String appKey, String privateKey) throws Exception {
        this.appKey = appKey;
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        this.privateKey = key;
        this.publicKey = rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
    }

    public void register(SdkServer server) {
        server.route("/user/v3/login", this::login);
        server.route("/user/v3/refreshToken", this::refreshToken);
        server.route("/user/config", this::config);
        server.route("/user/private-grant", this::privateGrant);
        server.route("/user/queryAccountBind", this::queryAccountBind);
        server.route("/user/v3/queryAccountBind", this::queryAccountBindV3);
        server.route("/order/v3/createOrder", this::createOrder);
        server.route("/order/queryOrder", this::queryOrder);
    }

    /** The billing service's notice that an order was paid. */
    public void paid(String orderId) throws Exception {
        orders.get(orderId).put("state", ORDER_PAID);
    }

    /** The session of a token, or null. */
    public Session session(String token) {
        return byToken.get(token);
    }

    /** Channel login: the account read from the extension becomes (or finds) its user and a new session. */
    String login(SdkServer.Request r) throws Exception {
        if (open(r) == null) {
            return fail(SIGN_ERROR, "sign error");
        }
        return login(r, account(r.data.getInt("channelId"), r.data.optJSONObject("extension")));
    }

    /** Login of an account (a number, for a one-tap token that PluginRoutes exchanged), with r.data opened. */
    String login(SdkServer.Request r, String account) throws Exception {
        int channelId = r.data.getInt("channelId");
        // channel 22 signs in with the game's own uid and token: both are needed
        if (account.isEmpty() || (channelId == 22 && r.data.getJSONObject("extension").optString("token").isEmpty())) {
            return fail(LOGIN_REFUSED, "login refused");
        }
        Session session = accounts.get(channelId + ":" + account);
        if (session == null) {
            session = new Session();
            session.userId = nextUser.getAndIncrement();
            session.channelId = channelId;
            String userName = r.data.optString("userName");
            session.name = userName.isEmpty() ? "user" + session.userId : userName;
            session.mobile = channelId == 23 ? account : "";
            accounts.put(channelId + ":" + account, session);
        }
        renew(session);
        return aesReply(userData(session, r.data.optLong("appid")), r.data.getString("clientAesKey"));
    }

    /** A known refresh token of that user gets a new session; anything else answers 2009. */
    private String refreshToken(SdkServer.Request r) throws Exception {
        JSONObject envelope = new JSONObject(r.body);
        if (!signed(envelope, "")) {
            return fail(SIGN_ERROR, "sign error");
        }
        r.data = new JSONObject(rsaOpen(envelope.getString("data")));
        Session session = byRefresh.get(r.data.optString("refreshToken"));
        if (session == null || session.userId != r.data.optLong("userId")
                || !session.refreshToken.equals(r.data.optString("refreshToken"))) {
            return fail(REFRESH_EXPIRED, "refresh token expired");
        }
        renew(session);
        return aesReply(userData(session, r.data.optLong("appid")), r.data.getString("clientAesKey"));
    }

    private String config(SdkServer.Request r) throws Exception {
        if (open(r) == null) {
            return fail(SIGN_ERROR, "sign error");
        }
        JSONObject data = new JSONObject();
        data.put("serverNowTime", System.currentTimeMillis());
        data.put("loginConfig", loginConfig);
        data.put("touristBindTip", touristBindTip);
        data.put("privacyPopup", new JSONArray());
        return rsaReply(data);
    }

    private String privateGrant(SdkServer.Request r) throws Exception {
        if (open(r) == null) {
            return fail(SIGN_ERROR, "sign error");
        }
        privacyGrants.put(r.data.optLong("userId"), r.data.optInt("collectAuthorization") == 1);
        return reply(1, "ok", "");
    }

    private String queryAccountBind(SdkServer.Request r) throws Exception {
        if (open(r) == null) {
            return fail(SIGN_ERROR, "sign error");
        }
        Session session = byToken.get(r.data.optString("token"));
        if (session == null || session.userId != r.data.optLong("userId")) {
            return fail(TOKEN_EXPIRED, "token expired");
        }
        return rsaReply(bindData(session));
    }

    private String queryAccountBindV3(SdkServer.Request r) throws Exception {
        Session session = openWithToken(r);
        if (session == null) {
            return fail(TOKEN_EXPIRED, "token expired");
        }
        return aesReply(bindData(session), session.aesKey);
    }

    /** Binds a channel's account (from its login plugin's extension) to the session's user; 2002 when another user has it. */
    String bind(Session session, int channelId, JSONObject extension) throws Exception {
        String account = account(channelId, extension);
        if (account.isEmpty()) {
            return fail(LOGIN_REFUSED, "account refused");
        }
        Session owner = accounts.putIfAbsent(channelId + ":" + account, session);
        if (owner != null && owner != session) {
            return fail(HAS_BIND, "account bound to another user");
        }
        return aesReply(new JSONObject().put("channelId", channelId), session.aesKey);
    }

    /** A new unpaid order; its extension is what the chosen pay channel's client needs. */
    private String createOrder(SdkServer.Request r) throws Exception {
        Session session = openWithToken(r);
        if (session == null) {
            return fail(TOKEN_EXPIRED, "token expired");
        }
        int channelId = r.data.getInt("channelId");
        String orderId = "mgp" + System.currentTimeMillis() + nextOrder.getAndIncrement();
        JSONObject extension = new JSONObject();
        if (channelId == 11) {
            extension.put("body", "out_trade_no=" + orderId + "&total_amount=" + r.data.optString("money")
                    + "&subject=" + r.data.optString("productName"));
        } else if (channelId == 4) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            extension.put("prepayid", "wx" + orderId);
            extension.put("noncestr", nonce);
            extension.put("timestamp", timestamp);
            extension.put("package", "Sign=WXPay");
            extension.put("partnerid", String.valueOf(r.data.optLong("appid")));
            extension.put("sign", AccountRoutes.md5(orderId + nonce + timestamp + appKey));
        }
        JSONObject order = new JSONObject();
        order.put("orderId", orderId);
        order.put("channelId", channelId);
        order.put("userId", session.userId);
        order.put("money", r.data.optString("money"));
        order.put("cpOrderId", r.data.optString("cpOrderId"));
        order.put("state", ORDER_CREATED);
        order.put("createtime", System.currentTimeMillis());
        orders.put(orderId, order);
        JSONObject data = new JSONObject(order.toString());
        data.put("extension", extension.toString());
        return aesReply(data, session.aesKey);
    }

    private String queryOrder(SdkServer.Request r) throws Exception {
        if (open(r) == null) {
            return fail(SIGN_ERROR, "sign error");
        }
        JSONObject order = orders.get(r.data.optString("orderId"));
        if (order == null || order.getLong("userId") != r.data.optLong("userId")) {
            return fail(404, "order not found");
        }
        JSONObject data = new JSONObject();
        data.put("orderId", order.getString("orderId"));
        data.put("channelId", order.getInt("channelId"));
        data.put("state", order.getInt("state"));
        return rsaReply(data);
    }

    private void renew(Session session) {
        if (session.token != null) {
            byToken.remove(session.token);
            byRefresh.remove(session.refreshToken);
        }
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.refreshToken = UUID.randomUUID().toString().replace("-", "");
        session.aesKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        session.signKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        byToken.put(session.token, session);
        byRefresh.put(session.refreshToken, session);
    }

    private JSONObject userData(Session session, long appid) throws Exception {
        JSONObject data = new JSONObject();
        data.put("appid", appid);
        data.put("userId", session.userId);
        data.put("username", session.name);
        data.put("channelUsername", session.name);
        data.put("accessToken", session.token);
        data.put("token", session.token);
        data.put("refreshToken", session.refreshToken);
        data.put("aesKey", session.aesKey);
        data.put("signKey", session.signKey);
        data.put("mobile", session.mobile);
        return data;
    }

    /** The channels this user's account is bound to: its login channel, a phone bound to it (channel 23), bound accounts. */
    private JSONObject bindData(Session session) throws Exception {
        JSONObject bind = new JSONObject();
        bind.put("channelId", session.channelId);
        bind.put("mobile", session.mobile);
        JSONArray list = new JSONArray().put(bind);
        if (session.channelId != 23 && !session.mobile.isEmpty()) {
            list.put(new JSONObject().put("channelId", 23).put("mobile", session.mobile));
        }
        for (Map.Entry<String, Session> account : accounts.entrySet()) {
            int channelId = Integer.parseInt(account.getKey().substring(0, account.getKey().indexOf(':')));
            if (account.getValue() == session && channelId != session.channelId) {
                list.put(new JSONObject().put("channelId", channelId));
            }
        }
        JSONObject data = new JSONObject();
        data.put("bindlist", list);
        return data;
    }

    /** A plain path: checks the sign, opens the RSA data into r.data; null when the sign is wrong. */
    JSONObject open(SdkServer.Request r) throws Exception {
        JSONObject envelope = new JSONObject(r.body);
        if (!signed(envelope, "")) {
            return null;
        }
        r.data = new JSONObject(rsaOpen(envelope.getString("data")));
        return r.data;
    }

    /** A v3 path with a token: its session, with r.data opened; null when the token or sign is not good. */
    Session openWithToken(SdkServer.Request r) throws Exception {
        JSONObject envelope = new JSONObject(r.body);
        Session session = byToken.get(envelope.optString("token"));
        if (session == null || !signed(envelope, session.signKey)) {
            return null;
        }
        byte[] plain = AccountRoutes.aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(envelope.getString("data")), session.aesKey);
        r.data = new JSONObject(new String(plain, "UTF-8"));
        return session;
    }

    private boolean signed(JSONObject envelope, String signKey) throws Exception {
        Map<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = envelope.keys(); it.hasNext(); ) {
            String key = it.next();
            String value = envelope.get(key).toString();
            if (!key.equalsIgnoreCase("sign") && !value.isEmpty()) {
                sorted.put(key, value);
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return AccountRoutes.md5(text + appKey + signKey).equalsIgnoreCase(envelope.optString("sign"));
    }

    /** Blocks of the key's size, each the RSA of a piece of the Base64 text; joined, then Base64-decoded. */
    private String rsaOpen(String data) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] all = Base64.getDecoder().decode(data);
        int block = ((RSAPrivateCrtKey) privateKey).getModulus().bitLength() / 8;
        StringBuilder base64 = new StringBuilder();
        for (int i = 0; i < all.length; i += block) {
            base64.append(new String(rsa.doFinal(all, i, block), "UTF-8"));
        }
        return new String(Base64.getDecoder().decode(base64.toString()), "UTF-8");
    }

    String rsaReply(JSONObject data) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        int block = ((RSAPrivateCrtKey) privateKey).getModulus().bitLength() / 8;
        String base64 = Base64.getEncoder().encodeToString(data.toString().getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < base64.length(); i += block - 11) {
            out.write(rsa.doFinal(base64.substring(i, Math.min(base64.length(), i + block - 11)).getBytes("UTF-8")));
        }
        return reply(1, "ok", Base64.getEncoder().encodeToString(out.toByteArray()));
    }

    String aesReply(JSONObject data, String aesKey) throws Exception {
        return reply(1, "ok", Base64.getEncoder().encodeToString(AccountRoutes.aes(Cipher.ENCRYPT_MODE, data.toString().getBytes("UTF-8"), aesKey)));
    }

    static String fail(int code, String desc) throws Exception {
        return reply(code, desc, "");
    }

    private static String reply(int code, String desc, String data) throws Exception {
        return new JSONObject().put("code", code).put("desc", desc).put("data", data).toString();
    }

    /** The account an extension names: for Xiaomi (channel 10) the one its OAuth code was issued for, once; else its id. */
    private static String account(int channelId, JSONObject extension) {
        if (extension == null) {
            return "";
        }
        if (channelId == 10) {
            String account = XiaomiOAuthorize.issued.remove(extension.optString("code"));
            return account == null ? "" : account;
        }
        return first(extension, "userId", "uid", "mobile", "code", "openid");
    }

    private static String first(JSONObject object, String... keys) {
        for (String key : keys) {
            if (!object.optString(key).isEmpty()) {
                return object.optString(key);
            }
        }
        return "";
    }
}
