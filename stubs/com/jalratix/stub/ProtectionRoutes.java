/*
 * Stand-in for the com.xiaomi.mgp.sdk server's real-name, minor-protection and phone-binding paths
 * and for the anti-addiction heartbeat server (a game's server is not rebuilt here), on SdkServer
 * beside MgpRoutes, whose envelope and sessions they use:
 * - game/queryGameRealnameConfig: the game's real-name settings (where it checks and how, the
 *   heartbeat), none unless a test sets them;
 * - user/v3/verifyRealname, user/v3/realnameAuth, user/v3/queryUserRealname: the user's real-name
 *   record. A user the test names nothing about is a verified adult; a test may make one not
 *   verified or a minor of a given age; an ID number sent to realnameAuth gives the age by its
 *   birth date;
 * - order/v3/rechargeLimitCheck: adults may pay; under 8 never; other minors within the single and
 *   monthly limits the test set for them (fen);
 * - fatigue/v3/updateUserStatus: adds the played minutes and answers the reminder status from the
 *   minutes left today and until the rest time that the test set;
 * - behavior/heartbeat: plain JSON, answered {code 0, serverTimeStamp};
 * - user/v3/sendVerifyCode, user/v3/verifyBindInfo, user/v3/modifyBindInfo,
 *   user/v3/platformAccountBind: the old number's code (read from the answer, no SMS is sent) and
 *   its transaction, then the new number with the code PluginRoutes sent to it; platformAccountBind
 *   for another channel (QQ, WeChat, Xiaomi) binds that channel's account with MgpRoutes.bind.
 */
package com.jalratix.stub;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtectionRoutes {
    public static final int NOT_VERIFIED = 5501;
    public static final int CODE_MISMATCH = 2006;

    /** One user's real-name record, limits and play time. */
    public static class Person {
        public boolean verified = true;
        public int age = 30;
        public String realname = "";
        public String idNumber = "";
        /** Pay limits of a minor, in fen (0: none), and what was paid this month. */
        public int singleLimit;
        public int monthLimit;
        public int monthSpent;
        /** Minutes of play allowed today and minutes until the rest time. */
        public int todayMinutes = 90;
        public int restIn = 600;
        public int played;
    }

    private final MgpRoutes mgp;
    private final PluginRoutes plugins;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Person> persons = new ConcurrentHashMap<>(); // user name -> record
    private final Map<Long, String> oldNumberCodes = new ConcurrentHashMap<>();
    private final Map<Long, String> transactions = new ConcurrentHashMap<>();
    /** Where the game checks real names: checkType (1 forced, 2 prompt, 0 silent), -1 for no check. */
    public int loginCheck = -1;
    public int payCheck = -1;
    public boolean heartbeat;

    public ProtectionRoutes(MgpRoutes mgp, PluginRoutes plugins) {
        this.mgp = mgp;
        this.plugins = plugins;
    }

    public void register(SdkServer server) {
        server.route("/game/queryGameRealnameConfig", this::realnameConfig);
        server.route("/user/v3/verifyRealname", this::verifyRealname);
        server.route("/user/v3/realnameAuth", this::realnameAuth);
        server.route("/user/v3/queryUserRealname", this::queryUserRealname);
        server.route("/order/v3/rechargeLimitCheck", this::rechargeLimitCheck);
        server.route("/fatigue/v3/updateUserStatus", this::updateUserStatus);
        server.route("/behavior/heartbeat", this::heartbeat);
        server.route("/user/v3/sendVerifyCode", this::sendVerifyCode);
        server.route("/user/v3/verifyBindInfo", this::verifyBindInfo);
        server.route("/user/v3/modifyBindInfo", this::modifyBindInfo);
        server.route("/user/v3/platformAccountBind", this::platformAccountBind);
    }

    /** The record of the user of that name (the name the login gave), made on first use. */
    public Person person(String userName) {
        Person person = persons.get(userName);
        if (person == null) {
            person = new Person();
            persons.put(userName, person);
        }
        return person;
    }

    /** The code last sent to a user's bound number, or null. */
    public String oldNumberCode(long userId) {
        return oldNumberCodes.get(userId);
    }

    /** No checks again, records forgotten. */
    public void reset() {
        loginCheck = -1;
        payCheck = -1;
        heartbeat = false;
        persons.clear();
    }

    private String realnameConfig(SdkServer.Request r) throws Exception {
        if (mgp.open(r) == null) {
            return MgpRoutes.fail(MgpRoutes.SIGN_ERROR, "sign error");
        }
        JSONArray positions = new JSONArray();
        if (loginCheck >= 0) {
            positions.put(new JSONObject().put("tipPosition", 1).put("checkType", loginCheck).put("checkTime", 1));
        }
        if (payCheck >= 0) {
            positions.put(new JSONObject().put("tipPosition", 2).put("checkType", payCheck).put("checkTime", 1));
        }
        JSONObject data = new JSONObject();
        data.put("bizId", "biz" + r.data.optLong("appid"));
        data.put("heartStatus", heartbeat ? 1 : 0);
        data.put("realNameType", new JSONArray().put(1));
        data.put("bindLimit", false);
        data.put("promptPositionList", positions);
        return mgp.rsaReply(data);
    }

    private String verifyRealname(SdkServer.Request r) throws Exception {
        MgpRoutes.Session session = mgp.openWithToken(r);
        if (session == null) {
            return MgpRoutes.fail(MgpRoutes.TOKEN_EXPIRED, "token expired");
        }
        Person person = person(session.name);
        if (!person.verified) {
            return MgpRoutes.fail(NOT_VERIFIED, "not verified");
        }
        JSONObject data = new JSONObject();
        data.put("age", person.age);
        data.put("regStatus", 0);
        data.put("pi", "pi" + session.userId);
        data.put("isTestUser", false);
        return mgp.aesReply(data, session.aesKey);
    }

    /** The record of the name and ID number sent; the age is that of the birth date in the ID number. */
    private String realnameAuth(SdkServer.Request r) throws Exception {
        MgpRoutes.Session session = mgp.openWithToken(r);
        if (session == null) {
            return MgpRoutes.fail(MgpRoutes.TOKEN_EXPIRED, "token expired");
        }
        String idNumber = r.data.optString("idNumber");
        if (!idNumber.matches("\\d{17}[0-9Xx]")) {
            return MgpRoutes.fail(5502, "id number error");
        }
        Calendar now = Calendar.getInstance();
        int birth = Integer.parseInt(idNumber.substring(6, 14));
        int age = now.get(Calendar.YEAR) - birth / 10000;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < birth % 10000) {
            age--;
        }
        Person person = person(session.name);
        person.verified = true;
        person.age = age;
        person.realname = r.data.optString("realname");
        person.idNumber = idNumber;
        JSONObject data = new JSONObject();
        data.put("adult", age >= 18);
        data.put("pi", "pi" + session.userId);
        return mgp.aesReply(data, session.aesKey);
    }

    private String queryUserRealname(SdkServer.Request r) throws Exception {
        MgpRoutes.Session session = mgp.openWithToken(r);
        if (session == null) {
            return MgpRoutes.fail(MgpRoutes.TOKEN_EXPIRED, "token expired");
        }
        Person person = person(session.name);
        JSONObject record = new JSONObject();
        record.put("type", 1);
        record.put("realname", person.realname);
        record.put("idNumber", person.idNumber);
        record.put("adult", person.age >= 18);
        record.put("regStatus", 0);
        JSONObject data = new JSONObject();
        data.put("realnameUser", person.verified);
        data.put("testUser", false);
        data.put("realnameList", new JSONArray().put(record));
        return mgp.aesReply(data, session.aesKey);
    }

    private String rechargeLimitCheck(SdkServer.Request r) throws Exception {
        MgpRoutes.Session session = mgp.openWithToken(r);
        if (session == null || r.data.optLong("userId") != session.userId) {
            return MgpRoutes.fail(MgpRoutes.TOKEN_EXPIRED, "token expired");
        }
        Person person = person(session.name);
        if (!person.verified) {
            return MgpRoutes.fail(NOT_VERIFIED, "not verified");
        }
        int money = r.data.optInt("money");
        boolean single = person.age < 18 && person.singleLimit > 0 && money > person.singleLimit;
        boolean month = person.age < 18 && person.monthLimit > 0 && person.monthSpent + money > person.monthLimit;
        JSONObject data = new JSONObject();
        data.put("allowPay", money > 0 && person.age >= 8 && !single && !month);
        data.put("age", person.age);
        data.put("singleRechargeOverstop", single);
        data.put("singleRechargeLimit", person.singleLimit);
        data.put("monthRechargeOverstop", month);
        data.put("monthRechargeAccumulative", person.monthSpent);
        data.put("monthRechargeLimit", person.monthLimit);
        return mgp.aesReply(data, session.aesKey);
    }

    /** 1 playing on; 2 the rest time in 5 minutes or less; 3 rest time; 4 5 minutes or less left today; 5 none left. */
    private String updateUserStatus(SdkServer.Request r) throws Exception {
        MgpRoutes.Session session = mgp.openWithToken(r);
        if (session == null) {
            return MgpRoutes.fail(MgpRoutes.TOKEN_EXPIRED, "token expired");
        }
        Person person = person(session.name);
        int minutes = r.data.optInt("playedTime");
        person.played += minutes;
        person.restIn -= minutes;
        int left = Math.max(0, person.todayMinutes - person.played);
        int status;
        String message;
        if (person.restIn <= 0) {
            status = 3;
            message = "现在是未成年人的休息时间";
        } else if (left == 0) {
            status = 5;
            message = "今日游戏时间已用完";
        } else if (person.restIn <= 5) {
            status = 2;
            message = "距离休息时间还有" + person.restIn + "分钟";
        } else if (left <= 5) {
            status = 4;
            message = "今日游戏时间还剩" + left + "分钟";
        } else {
            status = 1;
            message = "";
        }
        JSONObject data = new JSONObject();
        data.put("fatigueRemindStatus", status);
        data.put("todayRemainTime", left);
        data.put("todayAllTime", person.todayMinutes);
        data.put("nearBeginTime", Math.max(0, person.restIn));
        data.put("fatigueRemindMsg", message);
        return mgp.aesReply(data, session.aesKey);
    }

    private String heartbeat(SdkServer.Request r) throws Exception {
        r.data = new JSONObject(r.body);
        if (r.data.optLong("fuid") == 0 || r.data.optString("bizId").isEmpty()) {
            return new JSONObject().put("code", 400).put("message", "fuid and bizId needed").toString();
        }
        return new JSONObject().put("code", 0).put("serverTimeStamp", System.currentTimeMillis()).toString();
    }

    /** A code for the number the user has bound. */
    private String sendVerifyCode(SdkServer.Request r) throws Exception {
        MgpRoutes.Session session = mgp.openWithToken(r);
        if (session == null) {
            return MgpRoutes.fail(MgpRoutes.TOKEN_EXPIRED, "token expired");
        }
        if (session.mobile.isEmpty()) {
            return MgpRoutes.fail(7002, "no bound mobile");
        }
        oldNumberCodes.put(session.userId, String.format("%06d", random.nextInt(1000000)));
        return mgp.aesReply(new JSONObject().put("mobile", session.mobile), session.aesKey);
    }

    /** The old number's code: a transaction that allows changing the number. */
    private String verifyBindInfo(SdkServer.Request r) throws Exception {
        MgpRoutes.Session session = mgp.openWithToken(r);
        if (session == null) {
            return MgpRoutes.fail(MgpRoutes.TOKEN_EXPIRED, "token expired");
        }
        String sent = oldNumberCodes.remove(session.userId);
        if (sent == null || !sent.equals(r.data.optString("verifyCode"))) {
            return MgpRoutes.fail(CODE_MISMATCH, "verify code mismatch");
        }
        String transId = UUID.randomUUID().toString().replace("-", "");
        transactions.put(session.userId, transId);
        return mgp.aesReply(new JSONObject().put("transId", transId), session.aesKey);
    }

    private String modifyBindInfo(SdkServer.Request r) throws Exception {
        MgpRoutes.Session session = mgp.openWithToken(r);
        if (session == null) {
            return MgpRoutes.fail(MgpRoutes.TOKEN_EXPIRED, "token expired");
        }
        String transId = transactions.get(session.userId);
        if (transId == null || !transId.equals(r.data.optString("transId"))) {
            return MgpRoutes.fail(2007, "old mobile not verified");
        }
        return bind(session, r.data.optString("mobile"), r.data.optString("verifyCode"));
    }

    private String platformAccountBind(SdkServer.Request r) throws Exception {
        MgpRoutes.Session session = mgp.openWithToken(r);
        if (session == null) {
            return MgpRoutes.fail(MgpRoutes.TOKEN_EXPIRED, "token expired");
        }
        if (r.data.optInt("channelId") != 23) {
            return mgp.bind(session, r.data.optInt("channelId"), r.data.optJSONObject("extension"));
        }
        if (!session.mobile.isEmpty()) {
            return MgpRoutes.fail(MgpRoutes.HAS_BIND, "has bind");
        }
        JSONObject extension = r.data.optJSONObject("extension");
        return bind(session, extension.optString("mobile"), extension.optString("verifyCode"));
    }

    /** The new number, with the code PluginRoutes sent to it. */
    private String bind(MgpRoutes.Session session, String mobile, String code) throws Exception {
        if (code.isEmpty() || !code.equals(plugins.sentCode(mobile))) {
            return MgpRoutes.fail(CODE_MISMATCH, "verify code mismatch");
        }
        session.mobile = mobile;
        transactions.remove(session.userId);
        return mgp.aesReply(new JSONObject().put("mobile", mobile), session.aesKey);
    }
}
