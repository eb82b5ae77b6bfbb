/*
 * Crash analytics event holding an integer crash type, reported as crash_type, with the event name
 * fixed to the CRASH type's name.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * 崩溃事件；事件名固定为EventType.CRASH，只经Builder创建。
 */
class CrashBean extends BaseEntity {

    @ParamsName("crash_type")
    private int crashType;

    private CrashBean(Builder builder) {
        setEvent(EventType.CRASH.getName());
        setTip(builder.tip);
        this.crashType = builder.crashType;
    }

    static final class Builder {
        /**
         * Stays -9999 when setCrashType is never called, since an int has no empty value; tip
         * defaults to an empty string.
         */
        private int crashType = -9999;
        private String tip = "";

        public CrashBean build() {
            return new CrashBean(this);
        }

        public Builder setCrashType(int crashType) {
            this.crashType = crashType;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }
    }
}
