/*
 * Serializable record of a login outcome: success flag, result code and user identity. The success
 * constructors set code 1 and suc true. The code-only constructor marks failure for any code other
 * than 1. The visitor flag is the only field that can change after construction.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class MiGameUser implements Serializable {
    private long userId;
    private String userName;
    private String channelName;
    private int appId;
    private int channelId;
    private String token;
    private int code;
    private boolean suc;
    public MiGameUser(int channelId, JSONObject jsonObject) {
        // With null JSON every field keeps its default: code 0, suc false, ids 0 and strings null.
        if (jsonObject == null) {
            return;
        }
        this.code = 1;
        this.suc = true;
        this.channelId = channelId;
        this.appId = jsonObject.optInt("appid");
        this.userId = jsonObject.optLong("userId");
        this.userName = jsonObject.optString("username");
        this.token = jsonObject.optString("accessToken");
        this.channelName = jsonObject.optString("channelUsername");

    }
    /**
     * Only the access token comes from the JSON. Identity is read from SharedPreferencesUtil and
     * the app id from the SDK configurations, so the object reflects the last stored login.
     * Missing entries give channelId -1 and userId 0.
     */
    public MiGameUser(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.code = 1;
        this.suc = true;
        this.token = jsonObject.optString("accessToken");
        this.channelId = SharedPreferencesUtil.getInstance().getInt("channelId",-1);
        this.appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        this.userId = SharedPreferencesUtil.getInstance().getLong("userId",0L);
        this.userName = SharedPreferencesUtil.getInstance().getString("username");
        this.channelName = SharedPreferencesUtil.getInstance().getString("channelUsername");

    }

    public MiGameUser(int channelId , int code){
        this.code = code;
        this.channelId = channelId;
        // For example, code 1 gives suc true; code 0 or 2 gives false, with appId 0 and the other
        // fields unset.
        this.suc = code == 1;
    }

    /**
     * Always a success: code is fixed to 1 whatever the arguments are.
     */
    public MiGameUser(int appId , int channelId,long userId, String userName, String token,String channelUserName) {

        this.code = 1;
        this.suc = true;
        this.appId = appId;
        this.channelId = channelId;
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.channelName = channelUserName;

    }

    /**
     * 是否是游客获取的用户信息
     */
    private boolean isVisitorAcquire = false;

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSuc() {
        return suc;
    }

    public boolean isVisitorAcquire() {
        return isVisitorAcquire;
    }

    public void setVisitorAcquire(boolean visitorAcquire) {
        isVisitorAcquire = visitorAcquire;
    }
}
