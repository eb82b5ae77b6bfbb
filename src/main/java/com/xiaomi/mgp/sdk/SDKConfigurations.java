/*
 * Holds string key/value settings copied from a map at construction. Values are read back as
 * strings, booleans, ints or longs, with a fixed default when a key is absent.
 */
package com.xiaomi.mgp.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置参数容器
 */
public class SDKConfigurations {

    private Map<String, String> configMap;

    public SDKConfigurations(Map<String, String> maps) {
        // Entries are copied into a new map, so later changes to the caller's map do not show
        // here; a null map gives an empty configuration.
        configMap = new HashMap<>();

        if (maps != null)
            for (String key : maps.keySet()) {
                configMap.put(key, maps.get(key));
            }
    }


    public boolean contains(String key) {
        return this.configMap.containsKey(key);
    }

    public Boolean getBoolean(String key) {
        String value = this.getString(key);
        // A missing key gives false; "TRUE" gives true because parsing ignores case, and "yes"
        // gives false.
        return value != null && Boolean.parseBoolean(value);
    }

    public int getInt(String key) {
        String value = this.getString(key);
        // A missing key gives 0; a value that is not a number throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public Long getLong(String key) {
        String value = this.getString(key);
        return value == null ? 0L : Long.parseLong(value);
    }

    public String getString(String key) {
        return this.contains(key) ? this.configMap.get(key) : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (String key : this.configMap.keySet()) {
            // Lines appear in HashMap iteration order, which is not the insertion order.
            sb.append(key).append("=").append(this.configMap.get(key)).append("\n");
        }

        return sb.toString();
    }
}
