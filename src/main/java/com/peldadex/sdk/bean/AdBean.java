/*
 * Ad analytics event: the private constructor copies the builder's values into fields, fixes the
 * event name to the AD type's name and sets the tip through BaseEntity. Each field's @ParamsName
 * gives the key it is reported under, for example track_id for trackId.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * 广告事件；事件名固定为EventType.AD，只经Builder创建。
 */
class AdBean extends BaseEntity {

    @ParamsName("track_id")
    private String trackId;
    @ParamsName("fc_app_id")
    private String fcAppId;
    @ParamsName("fc_sdk_ver")
    private String fcSdkVer;
    @ParamsName("ad_value")
    private String adValue;

    private AdBean(Builder builder) {
        setEvent(EventType.AD.getName());
        setTip(builder.tip);
        this.trackId = builder.trackId;
        this.fcAppId = builder.fcAppId;
        this.fcSdkVer = builder.fcSdkVer;
        this.adValue = builder.adValue;
    }

    /**
     * Fluent builder; every field starts as an empty string, so a value that is never set holds ""
     * rather than null, unless a setter is passed null.
     */
    static final class Builder {
        private String trackId = "";
        private String fcAppId = "";
        private String fcSdkVer = "";
        private String adValue = "";
        private String tip = "";

        /**
         * Each call builds a new bean from the builder's current values, so one builder can
         * produce several events.
         */
        public AdBean build() {
            return new AdBean(this);
        }

        public Builder setTrackId(String trackId) {
            this.trackId = trackId;
            return this;
        }

        public Builder setFcAppId(String fcAppId) {
            this.fcAppId = fcAppId;
            return this;
        }

        public Builder setFcSdkVer(String fcSdkVer) {
            this.fcSdkVer = fcSdkVer;
            return this;
        }

        public Builder setAdValue(String adValue) {
            this.adValue = adValue;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }
    }
}
