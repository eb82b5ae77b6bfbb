/*
 * Wraps an Android Bundle and stores values under string keys, routing an Object value to the
 * typed put that matches its runtime type.
 */
package com.peldadex.sdk.bean;

import android.os.Bundle;
import android.text.TextUtils;

public class ReporterBundle {
    private final Bundle bundle = new Bundle();

    public ReporterBundle() {
    }

    /**
     * Returns the live Bundle, so puts made later are visible to anyone holding it.
     */
    public Bundle getBundle() {
        return this.bundle;
    }

    public void put(String key, int content) {
        this.bundle.putInt(key, content);
    }

    public void put(String key, long content) {
        this.bundle.putLong(key, content);
    }

    public void put(String key, Bundle content) {
        this.bundle.putBundle(key, content);
    }

    /**
     * Null and empty strings become the text "null", Integer and Long keep their types, and
     * anything else is stored as String.valueOf text. An argument whose static type is String
     * binds to the String overload instead and is stored as it is.
     */
    public void put(String key, Object content) {
        if (content == null) {
            this.put(key, "null");
        } else if (content instanceof Integer) {
            this.put(key, ((Integer)content).intValue());
        } else if (content instanceof Long) {
            this.put(key, ((Long)content).longValue());
        } else if (content instanceof String) {
            String str = (String)content;
            this.put(key, TextUtils.isEmpty(str) ? "null" : str);
        } else {
            this.put(key, String.valueOf(content));
        }

    }

    public void put(String key, String content) {
        this.bundle.putString(key, content);
    }

    public String toString() {
        return "ReporterBundle{bundle=" + this.bundle + '}';
    }
}
