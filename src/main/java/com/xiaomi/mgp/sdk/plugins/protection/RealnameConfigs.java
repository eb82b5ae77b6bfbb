/*
 * Parses the server's real-name verification settings into flags read through getters. The
 * constructor reads the supported identity types, whether the identity may change, the heartbeat
 * switch and the business id. It passes each entry of promptPositionList to parseCheckItem, which
 * sets the login or pay group of flags by tip position. Nothing outside the constructor changes
 * the values.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名认证配置信息
 */
public class RealnameConfigs {
    /**
     * 检测位置:登录
     */
    public static final int CHECK_P_LOGIN = 1;
    /**
     * 检测位置:支付
     */
    public static final int CHECK_P_PAY = 2;
    //是否是登录
    private boolean loginCheckEnable = false;
    /**
     * Set when a login check item asks for a prompt, that is check type 1 or 2.
     */
    private boolean loginCheckDialogEnable = false;
    //是否是必须检测
    private boolean loginCheckMust = false;
    //是否是每次检测
    private boolean loginCheckEveryTime = true;
    //是否为支付检测
    private boolean payCheckEnable = false;
    /**
     * Set when a pay check item asks for a prompt, that is check type 1 or 2.
     */
    private boolean payCheckDialogEnable = false;
    //是否是必须检测
    private boolean payCheckMust = false;
    //是否是每次检测
    private boolean payCheckEveryTime = true;
    //支持的身份类型集合
    private ArrayList<Integer> identitySupports;
    //身份是否可以修改,默认不可修改
    private boolean identityChangeable;
    //是否开启心跳机制
    private boolean heartbeatEnable;
    //实名认证后台业务id
    private String bizId;

    /**
     * A null argument throws IllegalArgumentException. Missing keys fall back to org.json
     * defaults, so an empty object yields no identity types, identityChangeable false, heartbeat
     * off, an empty bizId and all check flags at their initial values.
     */
    public RealnameConfigs(JSONObject jsonObj) {
        this.identitySupports = new ArrayList<Integer>();
        if (jsonObj == null) {
            throw new IllegalArgumentException("realname config data can not be null");
        }
        // Entries are read with optInt, so a non-numeric entry is stored as 0.
        JSONArray jsonArr = jsonObj.optJSONArray("realNameType");
        if (jsonArr != null) {
            if (!identitySupports.isEmpty()) {
                identitySupports.clear();
            }
            for (int i = 0; i < jsonArr.length(); i++) {
                identitySupports.add(jsonArr.optInt(i));
            }
        }
        // bindLimit maps straight to identityChangeable, and an absent key gives false.
        this.identityChangeable = jsonObj.optBoolean("bindLimit");
        JSONArray checkArr = jsonObj.optJSONArray("promptPositionList");
        if (checkArr != null) {
            for (int i = 0; i < checkArr.length(); i++) {
                // Items are applied in order, so a later item with the same tipPosition overwrites
                // the flags an earlier one set.
                parseCheckItem(checkArr.optJSONObject(i));
            }
        }
        // Only heartStatus 1 turns the heartbeat on; 0, 2 or an absent key leave it off.
        this.heartbeatEnable = (jsonObj.optInt("heartStatus") == 1);
        this.bizId = jsonObj.optString("bizId");
    }

    /**
     * 解析单条检测规则
     *
     * @param jsonObj
     */
    private void parseCheckItem(JSONObject jsonObj) {
        // A null entry, such as a non-object element of promptPositionList, is logged and skipped.
        if (jsonObj == null) {
            Log.e("MiGameSDK", "RealnameConfigs checkItem can not be null");
            return;
        }
        // Missing fields read as 0, and any position other than 1 or 2 changes nothing.
        int check_position = jsonObj.optInt("tipPosition");
        int chect_type = jsonObj.optInt("checkType");
        int check_time = jsonObj.optInt("checkTime");
        if (check_position == CHECK_P_LOGIN) {//登录检测
            this.loginCheckEnable = true;
            // Only checkTime 2 keeps the every-time flag true. Once a login item is present, any
            // other value, including a missing one, sets it false even though the field starts
            // true. For example, {tipPosition:1, checkType:2, checkTime:1} gives login enabled,
            // dialog on, not must, not every time.
            this.loginCheckEveryTime = (check_time == 2);
            // checkType 1 makes the prompt mandatory and 2 makes it optional; 0 or any unknown
            // type turns both flags off while the check itself stays enabled.
            switch (chect_type) {
                case 1://强制
                    loginCheckDialogEnable = true;
                    loginCheckMust = true;
                    break;
                case 2://提示
                    loginCheckDialogEnable = true;
                    loginCheckMust = false;
                    break;
                case 0://用户账号静默
                default:
                    loginCheckDialogEnable = false;
                    loginCheckMust = false;
                    break;
            }
        }
        if (check_position == CHECK_P_PAY) {//支付检测
            this.payCheckEnable = true;
            // Same mapping as the login branch, applied to the pay flags; for example, checkType 1
            // with checkTime 2 gives a mandatory pay prompt on every check.
            this.payCheckEveryTime = (check_time == 2);
            switch (chect_type) {
                case 1://强制
                    payCheckDialogEnable = true;
                    payCheckMust = true;
                    break;
                case 2://提示
                    payCheckDialogEnable = true;
                    payCheckMust = false;
                    break;
                case 0://用户账号静默
                default:
                    payCheckDialogEnable = false;
                    payCheckMust = false;
                    break;
            }
        }
    }

    public String getBizId() {
        return bizId;
    }

    /**
     * Returns the internal list itself, so a caller's changes are seen by every other reader of
     * this object.
     */
    public ArrayList<Integer> getIdentitySupports() {
        return identitySupports;
    }

    public boolean isHeartbeatEnable() {
        return heartbeatEnable;
    }

    public boolean isIdentityChangeable() {
        return identityChangeable;
    }

    public boolean isLoginCheckDialogEnable() {
        return loginCheckDialogEnable;
    }

    public boolean isLoginCheckEnable() {
        return loginCheckEnable;
    }

    public boolean isLoginCheckEveryTime() {
        return loginCheckEveryTime;
    }

    public boolean isLoginCheckMust() {
        return loginCheckMust;
    }

    public boolean isPayCheckDialogEnable() {
        return payCheckDialogEnable;
    }

    public boolean isPayCheckEnable() {
        return payCheckEnable;
    }

    public boolean isPayCheckEveryTime() {
        return payCheckEveryTime;
    }

    public boolean isPayCheckMust() {
        return payCheckMust;
    }

    @Override
    public String toString() {
        // Lists every parsed field for logging.
        return "RealnameConfigs{" +
                "identitySupports=" + identitySupports +
                ", identityChangeable=" + identityChangeable +
                ", loginCheckEnable=" + loginCheckEnable +
                ", loginCheckDialogEnable=" + loginCheckDialogEnable +
                ", loginCheckMust=" + loginCheckMust +
                ", loginCheckEveryTime=" + loginCheckEveryTime +
                ", payCheckEnable=" + payCheckEnable +
                ", payCheckDialogEnable=" + payCheckDialogEnable +
                ", payCheckMust=" + payCheckMust +
                ", payCheckEveryTime=" + payCheckEveryTime +
                ", heartbeatEnable=" + heartbeatEnable +
                ", bizId='" + bizId + '\'' +
                '}';
    }
}
