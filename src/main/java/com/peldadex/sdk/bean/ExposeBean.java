/*
 * Exposure analytics event with one integer reported as type; the event name is fixed to the
 * EXPOSE type's name.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * 曝光事件；事件名固定为EventType.EXPOSE，只经Builder创建。
 */
class ExposeBean extends BaseEntity {

    @ParamsName("type")
    private int type;

    private ExposeBean(Builder builder) {
        setEvent(EventType.EXPOSE.getName());
        setTip(builder.tip);
        this.type = builder.type;
    }

    static final class Builder {
        /**
         * Holds -9999 unless setType is called; an explicit 0 is kept as 0, so 0 and "unset" stay
         * distinct.
         */
        private int type = -9999;
        private String tip = "";

        public ExposeBean build() {
            return new ExposeBean(this);
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }
    }
}
