package com.xiaomi.mgp.sdk.plugins.utils;

import android.content.Context;

/**
 * 设备的OAID: 由系统的标识服务提供,不可用时为 ""
 */
public class IdentifierManager {

    public static String getOAID(Context context) {
        try {
            Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
            Object value = provider.getMethod("getOAID", Context.class).invoke(provider.newInstance(), context);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
