/*
 * Maps a carrier code key ("CUCC", "CMCC" or "CTCC") to the display text for its
 * authentication-service label and for its agreement checkbox.
 */
package com.peldadex.sdk.module.login.utils;

import java.util.HashMap;
import java.util.Map;

public class OauthUtils {

    private static Map<String, String> sTelecoms;
    private static Map<String, String> sProtocols;

    static {
        sTelecoms = new HashMap<>();
        sTelecoms.put("CUCC", "中 国 联 通 提 供 认 证 服 务");
        sTelecoms.put("CMCC", "中 国 移 动 提 供 认 证 服 务");
        sTelecoms.put("CTCC", "中 国 电 信 提 供 认 证 服 务");

        sProtocols = new HashMap<>();
        sProtocols.put("CUCC", "我同意《中国联通认证服务协议》");
        sProtocols.put("CMCC", "我同意《中国移动认证服务协议》");
        sProtocols.put("CTCC", "我同意《天翼服务及隐私协议》");
    }

    public static String getTelecom(String key) {
        // An unknown or null key returns the shared placeholder text rather than null; getProtocol
        // behaves the same way.
        if (sTelecoms.containsKey(key))
            return sTelecoms.get(key);
        return "数 据 暂 未 匹 配";
    }

    public static String getProtocol(String key) {
        if (sProtocols.containsKey(key))
            return sProtocols.get(key);
        return "数 据 暂 未 匹 配";
    }
}
