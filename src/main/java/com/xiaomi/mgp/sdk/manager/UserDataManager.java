/*
 * Sends account requests to the server and keeps the logged-in user's session in
 * SharedPreferences. fetchLoginData and refreshToken turn server failure codes into the SDK result
 * codes 510014 to 510017, the codes that UserLoadingFragment shows. updateUserData writes the
 * session keys after a login, and clearUserData resets the same keys to empty defaults. Real-name
 * values live in their own keys: the protection-config fetch writes bizId and heartStatus, and
 * saveRealnameData or clearRealnameData write status, pi and the open session.
 */
package com.xiaomi.mgp.sdk.manager;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.listener.ProtectionConfigsListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {
    private static UserDataManager mInstance;

    public static UserDataManager getInstance() {
        if (mInstance == null) {
            synchronized (UserDataManager.class) {
                if (mInstance == null) {
                    mInstance = new UserDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The body is posted exactly as given; nothing is added or signed here.
     */
    public void bindLoginUser(int channelId, JSONObject postBody, final BindDataListener listener) {
        HttpSender.sendSynPost(UrlPath.getInstance().platformAccountBind(), postBody, new HttpListener() {
            @Override
            public void onFailed(int code, String message) {
                listener.onBindDataFailed(code, message);
            }

            @Override
            public void onSuccess(int code, JSONObject jsonObject, String message) {
                listener.onBindDataSuccess(code, jsonObject, message);
            }
        });
    }

    public void clearRealnameData() {
        // -1 and empty strings act as the "no real-name data" values.
        SharedPreferencesUtil.getInstance().saveInt("realname_reg_status", -1);
        SharedPreferencesUtil.getInstance().saveString("realname_pi", "");
        SharedPreferencesUtil.getInstance().saveString("realname_open_session", "");
    }

    /**
     * Resets every key that updateUserData writes to its empty default, then resets the token
     * holder and the real-name keys; realname_bizId and realname_heartStatus are not touched.
     */
    public void clearUserData() {
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", false);
        SharedPreferencesUtil.getInstance().saveInt("channelId", -1);
        SharedPreferencesUtil.getInstance().saveString("channelUsername", "");
        SharedPreferencesUtil.getInstance().saveLong("userId", 0L);
        SharedPreferencesUtil.getInstance().saveString("token", "");
        SharedPreferencesUtil.getInstance().saveString("username", "");
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", false);
        SharedPreferencesUtil.getInstance().saveString("cpUserId", "");
        SharedPreferencesUtil.getInstance().saveString("mobile", "");

        MiToken.reset();
        clearRealnameData();
    }

    public void fetchLoginData(JSONObject postBody, final LoginDataListener dataListener) {
        HttpSender.sendSynPost(UrlPath.getInstance().login(), postBody, new HttpListener() {

            @Override
            public void onFailed(int responseCode, String message) {
                // Server code 2004 becomes 510016, which UserLoadingFragment shows as the
                // token-expired title; all other failures become 510015.
                if (responseCode == 2004) {
                    dataListener.onLoginDataFailed(510016, message);
                } else {
                    if (responseCode == 2011) {
                        // Toasts must be shown on the main thread, while the request callback may
                        // run elsewhere.
                        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MiGameSdk.getInstance().getContext(), "账号已注销", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    dataListener.onLoginDataFailed(510015, message);
                }
            }

            @Override
            public void onSuccess(int code, JSONObject jsonObject, String message) {
                // Every success response becomes 510014, whatever its code.
                dataListener.onLoginDataSuccess(510014, jsonObject, message);
            }
        });
    }

    public void fetchProtectionConfigsData(final ProtectionConfigsListener configsListener) {
        JSONObject body = new JSONObject();
        try {
            // The appid here comes from getAppId, not from the SDK configuration used by the other
            // requests.
            body.put("appid", MiGameSdk.getInstance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(body);

        HttpSender.sendSynPost(UrlPath.getInstance().fetchRealnameStratgy(), body, new HttpListener() {
            @Override
            public void onFailed(int responseCode, String message) {
                configsListener.onFetchProtectionConfigsFailed(responseCode, message);
            }

            @Override
            public void onSuccess(int code, JSONObject jsonObject, String message) {
                // The listener runs before bizId and heartStatus are saved, so if it reads them
                // from preferences straight away it gets the previous values.
                configsListener.onFetchProtectionConfigsSuccess(jsonObject, message);

                String bizId = jsonObject.optString("bizId");
                // Missing fields are stored as an empty bizId and a heartStatus of 0.
                int heartStatus = jsonObject.optInt("heartStatus");

                SharedPreferencesUtil.getInstance().saveString("realname_bizId", bizId);
                SharedPreferencesUtil.getInstance().saveInt("realname_heartStatus", heartStatus);
            }
        });
    }

    public void queryBindData(boolean isV3, final BindDataQueryListener listener) {
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        // The session token saved by updateUserData is sent back as "token".
        String sessionId = SharedPreferencesUtil.getInstance().getString("token");

        JSONObject postbody = new JSONObject();
        try {
            postbody.put("appid", appId);
            postbody.put("userId", userId);
            postbody.put("token", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(postbody);
        String queryUrl = UrlPath.getInstance().queryAccountBind();
        // isV3 only changes the endpoint; the body is the same for both.
        HttpSender.sendSynPost(isV3 ? UrlPath.getInstance().queryAccountBindV3() : queryUrl, postbody, new HttpListener() {
            @Override
            public void onFailed(int responseCode, String message) {
                listener.onBindDataQueryFailed(responseCode, message);
            }

            @Override
            public void onSuccess(int code, JSONObject jsonObject, String message) {
                listener.onBindDataQuerySuccess(code, jsonObject, message);
            }
        });
    }

    public void refreshToken(JSONObject postBody, final LoginDataListener dataListener) {
        HttpSender.sendSynPost(UrlPath.getInstance().refreshToken(), postBody, new HttpListener() {
            @Override
            public void onFailed(int responseCode, String message) {
                if (responseCode == 2004) {
                    dataListener.onLoginDataFailed(510016, message);
                } else if (responseCode == 2009 || responseCode == 2008 || responseCode == 2010) {
                    dataListener.onLoginDataFailed(510017, message);
                    Log.e("MiGameSDK", "------[refreshToken expired!!!]------");
                } else {
                    if (responseCode == 2011) {
                        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MiGameSdk.getInstance().getContext(), "账号已注销", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    dataListener.onLoginDataFailed(510015, message);
                }
            }

            @Override
            public void onSuccess(int code, JSONObject jsonObject, String message) {
                // As with login, every success response is reported as 510014.
                dataListener.onLoginDataSuccess(510014, jsonObject, message);
            }
        });
    }

    public void saveRealnameData(String bizId, int regStatus, String pi) {
        // Each call makes a new random open session, so saving twice gives two different session
        // values.
        String openSession = UUID.randomUUID().toString();

        SharedPreferencesUtil.getInstance().saveInt("realname_reg_status", regStatus);
        SharedPreferencesUtil.getInstance().saveString("realname_pi", pi);
        SharedPreferencesUtil.getInstance().saveString("realname_open_session", openSession);
    }

    public void updateUserData(int channelId, long userId,
                               String token, String userName, String channelUserName, String cpUserId) {
        // The channel's display name is resolved first, to stand in below when the server sends no
        // name.
        String channelName = MiGameSdk.getInstance().getContext().getString(PluginsUtil.getName(channelId));

        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", true);
        SharedPreferencesUtil.getInstance().saveInt("channelId", channelId);
        SharedPreferencesUtil.getInstance().saveLong("userId", userId);
        SharedPreferencesUtil.getInstance().saveString("token", token);
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", Constants.isVisitor(channelId));

        SharedPreferencesUtil.getInstance().saveString("cpUserId", cpUserId);
        // The literal text "null" counts as no name; for example userName "null" stores the
        // channel's display name instead.
        SharedPreferencesUtil.getInstance().saveString("username", TextUtils.equals("null", userName) || TextUtils.isEmpty(userName) ? channelName : userName);
        SharedPreferencesUtil.getInstance().saveString("channelUsername", channelUserName == null || TextUtils.isEmpty(channelUserName) ? channelName : channelUserName);

        // A fresh login always starts with the real-name status, pi and open session cleared.
        clearRealnameData();
    }


    /**
     * A null user is ignored and nothing is written; the user's channel name is stored as the
     * channel username.
     */
    public void updateUserData(MiGameUser user, String cpUserId) {
        if (user != null) {
            updateUserData(user.getChannelId(), user.getUserId(), user.getToken(),
                    user.getUserName(), user.getChannelName(), cpUserId);
        }
    }
}
