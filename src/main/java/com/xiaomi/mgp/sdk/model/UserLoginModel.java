/*
 * Holds one login channel id with the icon and name values PluginsUtil gives for it, resolved once
 * in the constructor; unlike PaymentModel it uses the login lookups getIcon and getName.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;

/**
 * 登录页的一个渠道
 */
public class UserLoginModel {
    private int channelId;
    private int icon;
    private int name;

    public UserLoginModel(int channelId) {
        this.channelId = channelId;
        this.icon = PluginsUtil.getIcon(channelId);
        this.name = PluginsUtil.getName(channelId);
    }

    public int getChannelId() {
        return channelId;
    }

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }
}
