/*
 * Holds one login-channel entry read from JSON. The constructor copies the fields with optInt and
 * optString, so missing keys become 0 or "". A null object leaves every field, type included, at
 * its Java default. channelDesc is derived from channelId through PluginsUtil.getName.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;

import org.json.JSONObject;

public class MiChannel {
    private int channelId;
    private String subChannel;
    private String channelAppId;
    private String channelAppKey;
    private String type;
    private int channelDesc;

    public MiChannel(String type, JSONObject obj) {
        if (obj != null) {
            this.type = type;
            channelId = obj.optInt("channelId");
            subChannel = obj.optString("subChannel");
            channelAppId = obj.optString("appid");
            channelAppKey = obj.optString("appKey");
            channelDesc = PluginsUtil.getName(channelId);
        }
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public String getChannelAppKey() {
        return channelAppKey;
    }

    public int getChannelDesc() {
        return channelDesc;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getSubChannel() {
        return subChannel;
    }


    public String getType() {
        return type;
    }
}
