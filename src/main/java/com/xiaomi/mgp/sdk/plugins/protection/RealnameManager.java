/*
 * Opens real-name web pages inside WebviewActivity, passing each page address from UrlPath as the
 * "url" extra; one shared instance comes from getInstance. The management page is gated: login
 * state and channel are read from SharedPreferencesUtil, and visitors are turned away with a
 * toast. Otherwise appid, userId and token are signed and posted to the real-name query endpoint.
 * The HttpListener then either shows a toast or builds a cookie map from the returned record and
 * passes it to WebviewActivity as the "cookie" extra.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.net.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名管理类
 */

public class RealnameManager {

    /**
     * Nested holder: INSTANCE is built when Holder is first initialised, which happens on the
     * first getInstance call, and JVM class initialisation runs that only once.
     */
    private static class Holder {
        private static final RealnameManager INSTANCE = new RealnameManager();
    }

    public static RealnameManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 打开保护页面
     */
    public void openRealnameGuardPage(Activity context) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("url", UrlPath.getInstance().getRealnameGuardPage());
        context.startActivity(intent);
    }


    /**
     * 打开管理页面
     */
    public void openRealnameManagementPage(final Activity context) {
        // The -1 and false defaults make missing preferences count as not logged in, so a user
        // with nothing stored takes the toast branch below.
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        boolean islogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        //1、需要判断是否游客
        if (!islogin || channelId == -1 || Constants.isVisitor(channelId)) {
            String toast = "游客账户不支持实名制查看,请绑定账号后再试";
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            // The protection broadcast goes out here and after a failed request, but not when the
            // query succeeds, including the not-real-name branch in onSuccess.
            ProtectionManager.getInstance().sendProtectionBroadcast();

            return;
        }

        final long appid = MiGameSdk.getInstance().getAppId();
        final long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        String token = SharedPreferencesUtil.getInstance().getString("token");

        JSONObject params = new JSONObject();
        try {
            params.put("appid", appid);
            params.put("userId", userId);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //签名
        SignUtils.encStr(params);

        HttpSender.sendSynPost(UrlPath.getInstance().queryUserRealnameUrl(), params, new HttpListener() {
            @Override
            public void onFailed(int code, String msg) {
                // 2008 / 2009 / 2010: token 相关错误
                if (code == 2009 || code == 2008 || code == 2010) {
                    String msgExpire = ResourceHelper.getString(MiGameSdk.getInstance().getContext(),
                            "migame_refreshtoken_expire");
                    Toast.makeText(context, msgExpire, Toast.LENGTH_SHORT).show();
                } else {
                    String tip = "获取实名制信息失败,请重试";
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                }
                ProtectionManager.getInstance().sendProtectionBroadcast();
            }

            @Override
            public void onSuccess(int code, final JSONObject json, String dateTime) {
                boolean realnameUser = json.optBoolean("realnameUser");
                boolean testUser = json.optBoolean("testUser");
                // A test user is refused even when realnameUser is true; a missing realnameUser
                // field reads as false, which also refuses.
                if (!realnameUser || testUser) {
                    String tip = "无法查看实名制信息,请检查是否实名";
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray realnameList = json.optJSONArray("realnameList");
                // Only the first record of realnameList is turned into cookies.
                JSONObject realnameInfo = realnameList.optJSONObject(0);

                HashMap<String, String> cookieMap = new HashMap<>();
                cookieMap.put("appId", String.valueOf(appid)); //appId
                cookieMap.put("userId", String.valueOf(userId)); //userId
                cookieMap.put("certificate", String.valueOf(realnameInfo.optInt("type"))); //证件类型
                cookieMap.put("name", realnameInfo.optString("realname")); //姓名
                cookieMap.put("certifino", realnameInfo.optString("idNumber")); // 证件号码
                // isChild inverts adult: adult true gives "0", while false or a missing field
                // gives "1".
                cookieMap.put("isChild", String.valueOf(realnameInfo.optBoolean("adult") ? 0 : 1));
                cookieMap.put("regStatus", String.valueOf(realnameInfo.optInt("regStatus")));

                LogUtil.printJson("RM - Cookie", cookieMap.toString());

                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", UrlPath.getInstance().getRealnameManagementPage());
                // HashMap is Serializable, so the map travels as a Serializable extra under
                // "cookie".
                intent.putExtra("cookie", cookieMap);
                context.startActivity(intent);
            }
        });
    }


    /**
     * 打开实名提示页面
     */
    public void openRealnameNoticePage(Activity context) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("url", UrlPath.getInstance().getRealnameNoticePage());
        context.startActivity(intent);
    }

}
