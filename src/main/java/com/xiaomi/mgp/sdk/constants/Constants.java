/*
 * A single static helper that classifies channel ids; the class defines no constant fields.
 */
package com.xiaomi.mgp.sdk.constants;

public class Constants {

    /**
     * 游客渠道: 100, 101
     */
    public static boolean isVisitor(int channelId) {
        return channelId == 100 || channelId == 101;
    }
}
