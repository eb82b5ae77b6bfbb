/*
 * Builds and sends the JSON requests for phone binding and turns result codes into toast text.
 * Every request reads the app id from MiGameSdk and the fixed area code "86". The bind, modify and
 * verify requests also add userId from SharedPreferences (0 when absent), channelId 23 and an
 * empty userName, then run SignUtils.encStr; the two code requests are not passed to it. A
 * JSONException is printed and the request is still sent with whatever fields were put.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindRequestUtils {

    /**
     * The phone and code travel inside a nested extension object. The request goes through
     * UserDataManager.bindLoginUser with the channel id rather than a direct post.
     */
    public static void sendBindRequest(String mobile, String smsCode, BindDataListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String nickName = "";
        int channelId = 23;
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("userId", userId);
            json.put("userName", nickName);
            json.put("channelId", channelId);
            json.put("timestamp", StampUtils.timestamp());
            // The nonce comes from StampUtils.randstamp applied to the bind URL.
            json.put("nonce", StampUtils.randstamp(UrlPath.getInstance().platformAccountBind()));
            JSONObject exjson = createBindExtension(mobile, smsCode);
            json.put("extension", exjson);
            // Runs on the finished object, after every field above has been put.
            SignUtils.encStr(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserDataManager.getInstance().bindLoginUser(channelId, json, listener);
    }

    /**
     * Sends the new number and its code together with the transId from the old-phone verification.
     * Under org.json, putting a null transId removes that key instead of storing null.
     */
    public static void sendModifyBindInfoRequest(String mobile, String verifyCode, String transId, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String nickName = "";
        int channelId = 23;
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("userId", userId);
            json.put("userName", nickName);
            json.put("channelId", channelId);
            json.put("transId", transId);
            json.put("mobile", mobile);
            json.put("verifyCode", verifyCode);
            json.put("areaCode", "86");
            SignUtils.encStr(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().modifyBindInfoV3(), json, listener);
    }

    /**
     * Carries no mobile field. Only userId and the code tie the verification to the account's
     * existing phone.
     */
    public static void sendVerifyBindInfoRequest(String verifyCode, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String nickName = "";
        int channelId = 23;
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("userId", userId);
            json.put("userName", nickName);
            json.put("channelId", channelId);
            json.put("verifyCode", verifyCode);
            json.put("areaCode", "86");
            SignUtils.encStr(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().verifyBindInfoV3(), json, listener);
    }

    /**
     * 获取验证码
     */
    public static void sendVerifyCodeRequest(String mobile, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("mobile", mobile);
            json.put("areaCode", "86");
            json.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().getVerifyCode(), json, listener);
    }

    /**
     * Requests a code for the account's current phone. There is no mobile field; the request sends
     * the server token, or an empty string when MiToken.getInstance returns null.
     */
    public static void sendVerifyCodeV3Request(HttpListener listener){
        long appid = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        int channelId = 23;
        MiToken token = MiToken.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("appid",appid);
            json.put("userId", userId);
            json.put("channelId",channelId);
            json.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            json.put("token",token==null?"":token.getServerToken());
        }catch (JSONException e){
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().getVerifyCodeV3(),json,listener);
    }

    /**
     * 构造绑定手机号的特殊参数
     */
    private static JSONObject createBindExtension(String mobile, String verifyCode) {
        // loginType is fixed, and both token fields are empty strings; only the mobile and code
        // vary between calls.
        JSONObject json = new JSONObject();
        try {
            json.put("loginType", "mgpmobile");
            json.put("token", "");
            json.put("accessToken", "");
            json.put("mobile", mobile);
            json.put("verifyCode", verifyCode);
            json.put("areaCode", "86");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Maps codes to resource text. Code 1 gives success, 2002 gives already bound, and 2008, 2009
     * and 2010 share the expired text. Any other code, for example 500, falls to
     * migame_bind_failed.
     */
    public static String getBindRequestTipText(Context context, int code) {
        String msg;
        if (code == 1) {//成功
            msg = com.xiaomi.mgp.sdk.utils.ResourceHelper.getString(context, "migame_bind_success");
        } else if (code == 2002) {//已经绑定过
            msg = com.xiaomi.mgp.sdk.utils.ResourceHelper.getString(context, "migame_has_bind_success");
        } else if (code == 2009 || code == 2008 || code == 2010) {
            msg = com.xiaomi.mgp.sdk.utils.ResourceHelper.getString(context, "migame_refreshtoken_expire");
        } else {//其他错误信息
            msg = com.xiaomi.mgp.sdk.utils.ResourceHelper.getString(context, "migame_bind_failed");
        }
        return msg;
    }

    public static void showBindRequesTip(Context context, int code, String msg) {
        // The server's message is kept unless it is empty or the literal text "null". For example,
        // code 2002 with msg "null" shows migame_has_bind_success.
        if (TextUtils.isEmpty(msg) || TextUtils.equals(msg, "null")) {
            if (code == 1) {//成功
                msg = com.xiaomi.mgp.sdk.utils.ResourceHelper.getString(context, "migame_bind_success");
            } else if (code == 2002) {//已经绑定过
                msg = com.xiaomi.mgp.sdk.utils.ResourceHelper.getString(context, "migame_has_bind_success");
            } else if (code == 2009 || code == 2008 || code == 2010) {
                msg = com.xiaomi.mgp.sdk.utils.ResourceHelper.getString(context, "migame_refreshtoken_expire");
            } else {//其他错误信息
                msg = com.xiaomi.mgp.sdk.utils.ResourceHelper.getString(context, "migame_bind_failed");
            }
        }
        // A toast appears only when the final text is non-empty.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
