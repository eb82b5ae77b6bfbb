/*
 * Game behavior analytics event carrying game version, game user id, server id and an action
 * value, each reported under the key in its @ParamsName. The private constructor fixes the event
 * name to the BEHAVIOR type's name, passes the tip to BaseEntity and copies the remaining builder
 * fields.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * 游戏行为事件；事件名固定为EventType.BEHAVIOR，只经Builder创建。
 */
class BehaviorBean extends BaseEntity {

    @ParamsName("game_ver")
    private String gameVer;
    @ParamsName("game_user_id")
    private String gameUserId;
    @ParamsName("server_id")
    private String serverId;
    @ParamsName("action_value")
    private String actionValue;

    private BehaviorBean(Builder builder) {
        setEvent(EventType.BEHAVIOR.getName());
        setTip(builder.tip);
        this.gameVer = builder.gameVer;
        this.gameUserId = builder.gameUserId;
        this.serverId = builder.serverId;
        this.actionValue = builder.actionValue;
    }

    /**
     * Fluent builder whose fields all default to empty strings; setters store whatever they are
     * given, including null, and return the builder for chaining.
     */
    static final class Builder {
        private String gameVer = "";
        private String gameUserId = "";
        private String serverId = "";
        private String actionValue = "";
        private String tip = "";

        /**
         * Reads the builder at call time; changes made to the builder afterwards do not touch a
         * bean that is already built.
         */
        public BehaviorBean build() {
            return new BehaviorBean(this);
        }

        public Builder setGameVer(String gameVer) {
            this.gameVer = gameVer;
            return this;
        }

        public Builder setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setActionValue(String actionValue) {
            this.actionValue = actionValue;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }
    }
}
