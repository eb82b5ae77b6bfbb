/*
 * Holds one payment channel id with the icon and name values that PluginsUtil gives for it; all
 * three are fixed in the constructor and only read afterwards.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;

/**
 * 支付方式列表的一项
 */
public class PaymentModel {
    private int channelId;
    private int icon;
    private int name;

    public PaymentModel(int channelId) {
        this.channelId = channelId;
        this.icon = PluginsUtil.getPayIcon(channelId);
        this.name = PluginsUtil.getPayName(channelId);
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
