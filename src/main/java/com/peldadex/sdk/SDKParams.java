/*
 * Read-only view over the config map that PeldaDexSDK loads, with string, boolean and long
 * lookups.
 */
package com.peldadex.sdk;

import java.util.Map;

/**
 * SDK的配置参数（assets下的配置文件读出的键值对）
 */
public class SDKParams {

    private final Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    /**
     * 没有配置的键返回null
     */
    public String getString(String key) {
        return configs.get(key);
    }

    /**
     * 值为"true"（不区分大小写）时为true，没有配置时为false
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(configs.get(key));
    }

    /**
     * 没有配置或不是数字时返回defaultValue
     */
    public long getLong(String key, long defaultValue) {
        try {
            // Trims before parsing, so " 42 " gives 42. A missing key throws NullPointerException
            // at trim and bad digits throw NumberFormatException, and the catch turns both into
            // defaultValue.
            return Long.parseLong(configs.get(key).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
