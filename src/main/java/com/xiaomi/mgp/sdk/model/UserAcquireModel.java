/*
 * Serializable record of one channel: its icon and name resource ids, resolved once through
 * PluginsUtil from the channel id, plus a bind status and an optional user id.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;

import java.io.Serializable;

public class UserAcquireModel implements Serializable {
    /**
     * Values meant for status; the constructor and setStatus store any int without checking it
     * against them.
     */
    public static int STATUS_NOT_BIND = 0;
    public static int STATUS_HAS_BIND = 1;

    private int channelId;

    private int icon;

    private int name;

    private int status; //0：未绑定，1：已绑定

    /**
     * No constructor sets it, so it is null until setUserId is called.
     */
    private String userId;


    public UserAcquireModel(int channel, int status) {
        this.channelId = channel;
        this.icon = PluginsUtil.getSmallIcon(channel);
        this.name = PluginsUtil.getName(channel);
        this.status = status;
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

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Changing the channel here leaves icon and name as they were resolved for the old channel.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
