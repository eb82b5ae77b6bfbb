/*
 * Click analytics event with one method value, reported as method. The constructor fixes the event
 * name to the CLICK type's name and takes the tip and method from the builder; both are empty
 * strings unless set.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * 点击事件；事件名固定为EventType.CLICK，只经Builder创建。
 */
class ClickBean extends BaseEntity {

    @ParamsName("method")
    private String method;

    private ClickBean(Builder builder) {
        setEvent(EventType.CLICK.getName());
        setTip(builder.tip);
        this.method = builder.method;
    }

    static final class Builder {
        private String method = "";
        private String tip = "";

        public ClickBean build() {
            return new ClickBean(this);
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }
    }
}
