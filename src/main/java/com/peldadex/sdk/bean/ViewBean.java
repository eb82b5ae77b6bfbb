/*
 * Page-view analytics event with one integer reported as type; the event name is fixed to the VIEW
 * type's name.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * 页面事件；事件名固定为EventType.VIEW，只经Builder创建。
 */
class ViewBean extends BaseEntity {

    @ParamsName("type")
    private int type;

    private ViewBean(Builder builder) {
        setEvent(EventType.VIEW.getName());
        setTip(builder.tip);
        this.type = builder.type;
    }

    static final class Builder {
        /**
         * Holds -9999 unless setType is called; tip defaults to an empty string.
         */
        private int type = -9999;
        private String tip = "";

        public ViewBean build() {
            return new ViewBean(this);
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
