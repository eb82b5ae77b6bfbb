/*
 * Stand-in for the com.peldadex.sdk server's account and pay paths (a game's server is not rebuilt
 * here), on SdkServer. It speaks the client's V3 envelope: {appid, timestamp, nonce, sdkVersion,
 * [token], data, sign}; login paths carry data RSA-encrypted (in blocks) with the app's public key and are
 * answered AES-encrypted with the request's clientAesKey; other paths carry and are answered with
 * the token's AES key, and sign with the token's signKey too. Users, tokens and orders are made
 * from the requests: one user id per Xiaomi account (sid) or guest device id.
 */
package com.jalratix.stub;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AccountRoutes {
    /** The server answers an already bound account with this code. */
    public static final int ACCOUNT_BOUND = 1002;
    private static final int SIGN_ERROR = 3;
    private static final int TOKEN_INVALID = 9;

    private final String appKey;
    private final PrivateKey privateKey;
    private final Map<String, Long> accountUsers = new ConcurrentHashMap<>();
    private final Map<String, Long> guestUsers = new ConcurrentHashMap<>();
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>(); // token -> {userID, aesKey, signKey}
    private final AtomicLong nextUser = new AtomicLong(10001);
    private final AtomicLong nextOrder = new AtomicLong(1);

    /** appKey signs; privateKey (PKCS#8, Base64) is the pair of the public key the app config names. */
    public AccountRoutes(String appKey, String privateKey) throws Exception {
        this.appKey = appKey;
        this.privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decode(privateKey)));
    }

    public void register(SdkServer server) {
        server.route("/user/getToken_v3", this::getToken);
        server.route("/user/canTouristLogin", this::canTouristLogin);
        server.route("/user/touristLogin_v3", this::touristLogin);
        server.route("/user/touristBind_v3", this::touristBind);
        server.route("/pay/getOrderID_v3", this::getOrderID);
    }

    /** A token's session {userID, aesKey, signKey}, or null: for the other route sets on this server. */
    public String[] session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Xiaomi account login: extension {"sid","token"} becomes this account's user and a token. */
    private String getToken(SdkServer.Request r) throws Exception {
        JSONObject data = openLogin(r);
        if (data == null) {
            return fail(SIGN_ERROR, "sign error");
        }
        String extension = data.getString("extension");
        String sign = md5("appID=" + data.optString("appID") + "channelID=" + data.optString("channelID")
                + "extension=" + extension + appKey);
        if (!sign.equalsIgnoreCase(data.optString("sign"))) {
            return fail(SIGN_ERROR, "sign error");
        }
        String sid = new JSONObject(extension).getString("sid");
        boolean first = !accountUsers.containsKey(sid);
        long userID = accountUsers.computeIfAbsent(sid, k -> nextUser.getAndIncrement());
        return ok(newToken(userID, false, first).put("sdkUserID", sid).put("sdkUserName", sid).put("extension", extension),
                data.getString("clientAesKey"));
    }

    /** Plain signed GET: guests may log in. */
    private String canTouristLogin(SdkServer.Request r) throws Exception {
        if (!sign(r.query).equalsIgnoreCase(String.valueOf(r.query.get("sign")))) {
            return fail(SIGN_ERROR, "sign error");
        }
        return new JSONObject().put("state", 1).put("data", new JSONObject().put("canTouristLogin", true)).toString();
    }

    /** Guest login: one guest user per uniqueIdentify (the device's visitor id). */
    private String touristLogin(SdkServer.Request r) throws Exception {
        JSONObject data = openLogin(r);
        if (data == null) {
            return fail(SIGN_ERROR, "sign error");
        }
        String device = data.getString("uniqueIdentify");
        boolean first = !guestUsers.containsKey(device);
        long userID = guestUsers.computeIfAbsent(device, k -> nextUser.getAndIncrement());
        return ok(newToken(userID, !accountUsers.containsValue(userID), first), data.getString("clientAesKey"));
    }

    /** Binds the token's guest to the Xiaomi account in extension, unless that account has a user. */
    private String touristBind(SdkServer.Request r) throws Exception {
        String[] session = sessions.get(new JSONObject(r.body).optString("token"));
        JSONObject data = session == null ? null : openWithToken(r, session);
        if (data == null) {
            return fail(session == null ? TOKEN_INVALID : SIGN_ERROR, "token or sign error");
        }
        String extension = data.getString("extension");
        String sid = new JSONObject(extension).getString("sid");
        long userID = Long.parseLong(session[0]);
        if (accountUsers.putIfAbsent(sid, userID) != null) {
            return fail(ACCOUNT_BOUND, "account already bound");
        }
        return ok(newToken(userID, false, false).put("sdkUserID", sid).put("sdkUserName", sid).put("extension", extension), session[1]);
    }

    /** A new order id for the token's user; the game's extension comes back with it. */
    private String getOrderID(SdkServer.Request r) throws Exception {
        String[] session = sessions.get(new JSONObject(r.body).optString("token"));
        JSONObject data = session == null ? null : openWithToken(r, session);
        if (data == null) {
            return fail(session == null ? TOKEN_INVALID : SIGN_ERROR, "token or sign error");
        }
        String orderID = session[0] + String.format("%06d", nextOrder.getAndIncrement());
        return ok(new JSONObject().put("orderID", orderID).put("extension", data.optString("extension"))
                .put("channelSDKExtension", "").put("dataCenter", ""), session[1]);
    }

    private JSONObject newToken(long userID, boolean tourist, boolean first) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        String aesKey = token.substring(0, 16);
        String signKey = token.substring(16);
        token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new String[]{String.valueOf(userID), aesKey, signKey});
        return new JSONObject().put("userID", userID).put("username", "user" + userID)
                .put("accessToken", token).put("token", token).put("aesKey", aesKey).put("signKey", signKey)
                .put("timestamp", System.currentTimeMillis()).put("isTouristAccount", tourist)
                .put("isFirstLogin", first);
    }

    /** A login envelope's data, RSA-decrypted; null when the sign (MD5 with the app key) is wrong. */
    private JSONObject openLogin(SdkServer.Request r) throws Exception {
        JSONObject envelope = new JSONObject(r.body);
        if (!sign(envelope).equalsIgnoreCase(envelope.optString("sign"))) {
            return null;
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] all = decode(envelope.getString("data"));
        int block = ((RSAPrivateKey) privateKey).getModulus().bitLength() / 8;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < all.length; i += block) {
            text.write(rsa.doFinal(all, i, block));
        }
        r.data = new JSONObject(text.toString("UTF-8"));
        return r.data;
    }

    /** A token envelope's data, AES-decrypted with the token's key; null when the sign is wrong. */
    private JSONObject openWithToken(SdkServer.Request r, String[] session) throws Exception {
        JSONObject envelope = new JSONObject(r.body);
        if (!sign(envelope, session[2]).equalsIgnoreCase(envelope.optString("sign"))) {
            return null;
        }
        r.data = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, decode(envelope.getString("data")), session[1]), "UTF-8"));
        return r.data;
    }

    String ok(JSONObject data, String aesKey) throws Exception {
        String sealed = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, data.toString().getBytes("UTF-8"), aesKey));
        return new JSONObject().put("code", 1).put("msg", "success").put("data", sealed).toString();
    }

    private static String fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    /** MD5 of "k1=v1&k2=v2..." (keys ascending, sign and empty values left out), then appKey and extra. */
    String sign(JSONObject fields, String... extra) throws Exception {
        Map<String, String> map = new TreeMap<>();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fields.get(key).toString());
        }
        return sign(map, extra);
    }

    private String sign(Map<String, String> fields, String... extra) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        text.append(appKey);
        for (String s : extra) {
            text.append(s);
        }
        return md5(text.toString());
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** AES/CBC/PKCS5Padding with the key's bytes; the IV is the key, as the client's AESEncryption does. */
    static byte[] aes(int mode, byte[] input, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] k = key.getBytes("UTF-8");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return cipher.doFinal(input);
    }

    static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }
}
