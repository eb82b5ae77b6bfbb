/*
 * Looks up advertising identifiers. getOAID reflects on a system id provider class and calls its
 * getOAID with the context, turning a null result or any Throwable into "". getGAID always returns
 * "".
 */
package com.peldadex.sdk.device;

import android.content.Context;
import android.util.Log;

/**
 * 广告标识。OAID由MIUI系统的id服务提供（其它系统没有时为""）；GAID需要Google Play服务，本应用不带，为""。
 */
public class IdentifierManager {

    public static String getOAID(Context context) {
        try {
            Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
            Object oaid = provider.getMethod("getOAID", Context.class).invoke(provider.newInstance(), context);
            return oaid == null ? "" : oaid.toString();
        } catch (Throwable e) {
            Log.d("PeldaDexSDK", "no oaid provider on this system");
            return "";
        }
    }

    public static String getGAID() {
        return "";
    }
}
