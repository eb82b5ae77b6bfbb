/*
 * Stand-in for the com.peldadex.sdk server's service paths (a game's server is not rebuilt here),
 * on SdkServer, beside AccountRoutes whose tokens they take:
 * - v3 paths (cloud save, gift codes, restored purchases): the token's envelope, AES with the
 *   token's key, signed with appKey + signKey, answered {code, data} with data AES-encrypted;
 * - signed GET paths (user details, role profile): MD5 of the sorted query + appKey;
 * - plain GET paths (promo config, product list): {state, data};
 * - /sdk/open_v2: data RSA-encrypted with the app's public key, answered RSA-encrypted for its
 *   private key (the config names one pair).
 * The archive a user stores (PUT to the presigned URL it hands out) is the archive it returns.
 * Products, gift codes and paid products exist only as they are added; nothing is ever paid here.
 */
package com.jalratix.stub;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformRoutes {
    private static final int SIGN_ERROR = 3;
    private static final int TOKEN_INVALID = 9;
    public static final int NO_ARCHIVE = 1004;
    public static final int GIFT_CODE_INVALID = 1005;

    private final AccountRoutes accounts;
    private final PrivateKey privateKey;
    private final PublicKey publicKey;
    private String baseUrl;
    /** productId -> {productId, productName, productPrice (fen), monetaryUnit, note} */
    public final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    /** gift code -> its productList; a code is exchanged once per user */
    public final Map<String, JSONArray> giftCodes = new ConcurrentHashMap<>();
    /** userID -> product ids the user paid for */
    public final Map<String, List<String>> paid = new ConcurrentHashMap<>();
    private final Map<String, Boolean> exchanged = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> uploads = new ConcurrentHashMap<>(); // object -> {userID, fileName, fileMd5, key, body}
    private final Map<String, JSONObject> latest = new ConcurrentHashMap<>(); // userID -> upload
    private final Map<String, Long> firstSeen = new ConcurrentHashMap<>();

    public PlatformRoutes(AccountRoutes accounts, String privateKey) throws Exception {
        this.accounts = accounts;
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
        this.privateKey = key;
        this.publicKey = rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
    }

    public void register(SdkServer server) {
        baseUrl = server.url();
        server.route("/user/queryUserDetailMsg", this::userDetail);
        server.route("/user/addServerDistrictRole", this::addRole);
        server.route("/user/getStoreGameArchiveUrl_v3", this::storeUrl);
        server.route("/archive", this::archive);
        server.route("/user/hadStoreGameArchive_v3", this::hadStore);
        server.route("/user/getLoadLatestGameArchiveUrl_v3", this::loadUrl);
        server.route("/game/promoProductList", this::promo);
        server.route("/game/productList_v1", this::productList);
        server.route("/user/exchangeGiftCode_v3", this::giftCode);
        server.route("/pay/restorePurchase_v3", this::restore);
        server.route("/sdk/open_v2", this::open);
    }

    /** The user's account summary; no order is ever paid here, so nothing is spent. */
    private String userDetail(SdkServer.Request r) throws Exception {
        String[] session = signedQuery(r);
        if (session == null) {
            return state(TOKEN_INVALID, null);
        }
        long first = firstSeen.computeIfAbsent(session[0], k -> System.currentTimeMillis());
        return state(1, new JSONObject().put("createTime", first).put("lastLoginTime", System.currentTimeMillis())
                .put("lastPayTime", "").put("allPayMoney", "0"));
    }

    private String addRole(SdkServer.Request r) throws Exception {
        return state(signedQuery(r) == null ? TOKEN_INVALID : 1, null);
    }

    /** A presigned URL for this upload; the file is kept under the token's AES key, its decode key. */
    private String storeUrl(SdkServer.Request r) throws Exception {
        String[] session = openV3(r);
        if (session == null) {
            return fail(TOKEN_INVALID);
        }
        String object = UUID.randomUUID().toString().replace("-", "");
        uploads.put(object, new JSONObject().put("userID", session[0]).put("fileName", r.data.getString("fileName"))
                .put("fileMd5", r.data.getString("fileMd5")).put("key", session[1]));
        return accounts.ok(new JSONObject().put("presignedUrl", baseUrl + "/archive?object=" + object), session[1]);
    }

    /** The presigned URL: PUT keeps the body if its MD5 is the announced one, GET gives it back. */
    private String archive(SdkServer.Request r) throws Exception {
        String object = r.query.get("object");
        JSONObject upload = object == null ? null : uploads.get(object);
        if (upload == null) {
            throw new IllegalArgumentException("no such object");
        }
        if ("PUT".equals(r.method)) {
            if (!AccountRoutes.md5(r.body).equalsIgnoreCase(upload.getString("fileMd5"))) {
                throw new IllegalArgumentException("content-md5 mismatch");
            }
            upload.put("body", r.body);
            return new JSONObject().put("objectName", object).toString();
        }
        return upload.getString("body");
    }

    /** The upload of objectId becomes the user's latest archive. */
    private String hadStore(SdkServer.Request r) throws Exception {
        String[] session = openV3(r);
        if (session == null) {
            return fail(TOKEN_INVALID);
        }
        JSONObject upload = uploads.get(r.data.optString("objectId"));
        if (upload == null || !upload.has("body") || !upload.getString("userID").equals(session[0])) {
            return fail(NO_ARCHIVE);
        }
        latest.put(session[0], upload);
        return new JSONObject().put("code", 1).put("msg", "success").toString();
    }

    private String loadUrl(SdkServer.Request r) throws Exception {
        String[] session = openV3(r);
        if (session == null) {
            return fail(TOKEN_INVALID);
        }
        JSONObject upload = latest.get(session[0]);
        if (upload == null) {
            return fail(NO_ARCHIVE);
        }
        String object = null;
        for (Map.Entry<String, JSONObject> e : uploads.entrySet()) {
            object = e.getValue() == upload ? e.getKey() : object;
        }
        return accounts.ok(new JSONObject().put("fileName", upload.getString("fileName")).put("decodeKey", upload.getString("key"))
                .put("presignedUrl", baseUrl + "/archive?object=" + object), session[1]);
    }

    /** The app's promotion: the products added for it. */
    private String promo(SdkServer.Request r) throws Exception {
        return state(1, new JSONObject().put("appID", r.query.get("appID")).put("products", new JSONArray(products.values())));
    }

    /** The asked products that exist. */
    private String productList(SdkServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        String ids = r.query.get("productIds");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (products.containsKey(id)) {
                list.put(products.get(id));
            }
        }
        return state(1, new JSONObject().put("list", list));
    }

    private String giftCode(SdkServer.Request r) throws Exception {
        String[] session = openV3(r);
        if (session == null) {
            return fail(TOKEN_INVALID);
        }
        String code = r.data.optString("giftCode");
        JSONArray list = giftCodes.get(code);
        if (list == null || exchanged.putIfAbsent(session[0] + ":" + code, true) != null) {
            return fail(GIFT_CODE_INVALID);
        }
        return accounts.ok(new JSONObject().put("productList", list), session[1]);
    }

    private String restore(SdkServer.Request r) throws Exception {
        String[] session = openV3(r);
        if (session == null) {
            return fail(TOKEN_INVALID);
        }
        List<String> ids = paid.get(session[0]);
        return accounts.ok(new JSONObject().put("productIdList", new JSONArray(ids == null ? new ArrayList<String>() : ids)), session[1]);
    }

    /** App start of a bought install: a session id for its reports, and the ad channel of its sub-channel. */
    private String open(SdkServer.Request r) throws Exception {
        JSONObject envelope = new JSONObject(r.body);
        if (!accounts.sign(envelope).equalsIgnoreCase(envelope.optString("sign"))) {
            return fail(SIGN_ERROR);
        }
        r.data = new JSONObject(new String(rsa(Cipher.DECRYPT_MODE, privateKey, AccountRoutes.decode(envelope.getString("data"))), "UTF-8"));
        JSONObject data = new JSONObject().put("adChannelId", r.data.optInt("subChannelID"))
                .put("adAppID", r.data.optString("appID") + "_" + r.data.optString("subChannelID"))
                .put("adAppKey", AccountRoutes.md5(r.data.optString("appID") + r.data.optString("did")))
                .put("initSession", UUID.randomUUID().toString().replace("-", ""));
        String sealed = Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, publicKey, data.toString().getBytes("UTF-8")));
        return new JSONObject().put("code", 1).put("msg", "success").put("data", sealed).toString();
    }

    /** The token's session of a signed GET, or null; r.data holds the query. */
    private String[] signedQuery(SdkServer.Request r) throws Exception {
        r.data = new JSONObject(r.query);
        String[] session = accounts.session(r.query.get("token"));
        boolean signed = accounts.sign(new JSONObject(r.query)).equalsIgnoreCase(String.valueOf(r.query.get("sign")));
        return signed && session != null && session[0].equals(r.query.get("userID")) ? session : null;
    }

    /** A v3 token envelope: its session with r.data opened, or null when the token or sign is bad. */
    private String[] openV3(SdkServer.Request r) throws Exception {
        JSONObject envelope = new JSONObject(r.body);
        String[] session = accounts.session(envelope.optString("token"));
        if (session == null || !accounts.sign(envelope, session[2]).equalsIgnoreCase(envelope.optString("sign"))) {
            return null;
        }
        r.data = new JSONObject(new String(AccountRoutes.aes(Cipher.DECRYPT_MODE, AccountRoutes.decode(envelope.getString("data")), session[1]), "UTF-8"));
        return r.data.optString("userID", session[0]).equals(session[0]) ? session : null;
    }

    private static String fail(int code) throws Exception {
        return new JSONObject().put("code", code).put("msg", "failed").toString();
    }

    private static String state(int state, JSONObject data) throws Exception {
        return new JSONObject().put("state", state).put("data", data == null ? new JSONObject() : data).toString();
    }

    /** RSA/ECB/PKCS1Padding in blocks: key size less 11 to encrypt, key size to decrypt. */
    private byte[] rsa(int mode, java.security.Key key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        int size = ((RSAPrivateCrtKey) privateKey).getModulus().bitLength() / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? size - 11 : size;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < input.length; i += block) {
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }
}
