/*
 * Holds the settings a host app hands to the reporting SDK, built through the nested Builder. The
 * caller passes app ID and key to the Builder constructor, chains setters, then calls create(),
 * which copies every builder field into a new ReportConfigs. After construction only appUserId can
 * change, through setAppUserId. Anything never set keeps the Builder default: user ID "unknown",
 * channel and sub-channel 0, logging on, global and privacy acceptance off, and null for version,
 * both regions and tdid.
 */
package com.peldadex.sdk;

public class ReportConfigs {
    /**
     * App ID
     */
    private final String appId;
    /**
     * App KEY
     */
    private final String appKey;
    /**
     * 用户 ID
     */
    private String appUserId;
    /**
     * 渠道 ID
     */
    private final int channelId;
    /**
     * 子渠道 ID
     */
    private int subChannelId;
    /**
     * appVersion
     */
    private String appVersion;
    /**
     * 数据上报区域
     */
    private String dataRegion;
    /**
     * 设备区域
     */
    private String deviceRegion;
    /**
     *  是否开启log
     */
    private boolean isLogEnable;
    /**
     * 是否是国际版
     */
    private boolean isGlobalApp;
    /**
     * 自定义隐私政策通过
     */
    private boolean accepted;

    private String tdid;

    /**
     * Reads the builder's fields directly, so later setter calls on the same Builder do not change
     * an instance already created.
     */
    public ReportConfigs(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        appVersion = builder.appVersion;
        appUserId = builder.appUserId;
        channelId = builder.channelId;
        subChannelId = builder.subChannelId;
        isLogEnable = builder.isLogEnable;
        isGlobalApp = builder.isGlobalApp;
        dataRegion = builder.dataRegion;
        deviceRegion = builder.deviceRegion;
        accepted = builder.accepted;
        tdid = builder.tdid;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getDataRegion() {
        return dataRegion;
    }

    public String getDeviceRegion() {
        return deviceRegion;
    }

    public int getSubChannelId() {
        return subChannelId;
    }

    public String getTDID() {
        return tdid;
    }

    /**
     * Returns the value given to Builder.setCustomPrivacyPolicyAccepted, false by default;
     * ReportSDK reads it during init, updateConfig and setEnableReport and passes it on to its
     * OneReporter plugins.
     */
    public boolean isCustomPrivacyPolicyAccepted() {
        return accepted;
    }

    public boolean isGlobalApp() {
        return isGlobalApp;
    }

    public boolean isLogEnable() {
        return isLogEnable;
    }

    /**
     * The only mutator: it changes this instance in place, so code holding the same reference,
     * such as the configs stored by ReportSDK, sees the new user ID.
     */
    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    @Override
    public String toString() {
        // appKey is masked so it never ends up in logs
        return "ReportConfigs{" +
                "appId='" + appId + '\'' +
                ", appKey='" + (appKey == null ? null : "***") + '\'' +
                ", channelId=" + channelId +
                ", subChannelId=" + subChannelId +
                ", appVersion='" + appVersion + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", dataRegion='" + dataRegion + '\'' +
                ", deviceRegion='" + deviceRegion + '\'' +
                ", isLogEnable=" + isLogEnable +
                ", isGlobalApp=" + isGlobalApp +
                ", accepted=" + accepted +
                ", tdid='" + tdid + '\'' +
                '}';
    }

    /**
     * appId and appKey are final and set only through the constructor; every other field starts
     * with a default and has a setter that returns this so calls can be chained.
     */
    public static class Builder {
        private final String appId;
        private final String appKey;
        /**
         * Kept when setAppUserId is never called; the setter performs no check, so passing null
         * stores null.
         */
        private String appUserId = "unknown";
        private String appVersion;
        private String dataRegion;
        private String deviceRegion;
        private int channelId = 0;
        private int subChannelId = 0;
        /**
         * Logging is on unless setLogEnable(false) is called.
         */
        private boolean isLogEnable = true;
        private boolean isGlobalApp = false;
        private boolean accepted = false;
        /**
         * Public, so it can be assigned directly as well as through setTDID; both routes feed the
         * value create() copies.
         */
        public String tdid;

        public Builder(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }

        /**
         * Each call builds a new ReportConfigs from the builder's current values, so one Builder
         * can produce several independent instances.
         */
        public ReportConfigs create() {
            return new ReportConfigs(this);
        }

        public Builder setAppUserId(String appUserId) {
            this.appUserId = appUserId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setCustomPrivacyPolicyAccepted(boolean accepted) {
            this.accepted = accepted;
            return this;
        }

        public Builder setDataRegion(String dataRegion) {
            this.dataRegion = dataRegion;
            return this;
        }

        public Builder setDeviceRegion(String deviceRegion) {
            this.deviceRegion = deviceRegion;
            return this;
        }

        public Builder setGlobalApp(boolean globalApp) {
            isGlobalApp = globalApp;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            isLogEnable = logEnable;
            return this;
        }

        public Builder setSubChannelId(int subChannelId) {
            this.subChannelId = subChannelId;
            return this;
        }

        public Builder setTDID(String tdid) {
            this.tdid = tdid;
            return this;
        }
    }
}
