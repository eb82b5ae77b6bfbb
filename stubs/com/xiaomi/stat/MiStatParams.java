/*
 * Stand-in for Xiaomi stats' event parameters: the string pairs given.
 */
package com.xiaomi.stat;

import java.util.LinkedHashMap;
import java.util.Map;

public class MiStatParams {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
