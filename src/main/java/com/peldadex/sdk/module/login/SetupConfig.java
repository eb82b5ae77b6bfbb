/*
 * Holds login settings that are built through the nested Builder. App id and key are required by
 * the Builder constructor, while the OAuth id, key, channel and debug flag are optional setters
 * that return the builder so calls can be chained. create hands the builder to the private
 * constructor, which copies every field once, so later builder calls do not change configs that
 * already exist.
 */
package com.peldadex.sdk.module.login;

public class SetupConfig {

    private final String appId;
    private final String appKey;
    /**
     * These fields are not final, but the class has no setters, so their values stay as the
     * builder set them.
     */
    private String oauthAppId;
    private String oauthAppKey;
    private int oauthChannel;

    private boolean debugEnable;

    /**
     * Private, so create is the only way to obtain an instance.
     */
    private SetupConfig(Builder builder) {
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.oauthAppId = builder.oauthAppId;
        this.oauthAppKey = builder.oauthAppKey;
        this.oauthChannel = builder.oauthChannel;
        this.debugEnable = builder.debugEnable;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getOauthAppId() {
        return oauthAppId;
    }

    public String getOauthAppKey() {
        return oauthAppKey;
    }

    public int getOauthChannel() {
        return oauthChannel;
    }

    public boolean isDebugEnable() {
        return debugEnable;
    }

    @Override
    public String toString() {
        return "SignInSettings [appId =" + appId + ",appKey =" + appKey +
                ",oauthAppId =" + oauthAppId + ",oauthAppKey =" + oauthAppKey +
                ",oauthChannel =" + oauthChannel + ",debugEnable =" + debugEnable + "]";
    }

    public static class Builder {

        private final String appId;
        private final String appKey;

        private String oauthAppId;
        private String oauthAppKey;
        /**
         * Used when setOauthChannel is never called.
         */
        private int oauthChannel = 23003;

        /**
         * Debug stays off unless setDebugEnable(true) is called.
         */
        private boolean debugEnable = false;

        /**
         * No null or empty checks; the values are stored exactly as passed.
         */
        public Builder(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }

        /**
         * Each call builds a new config from the builder's current values, so one builder can
         * produce several configs that differ if setters are called in between.
         */
        public SetupConfig create() {
            return new SetupConfig(this);
        }

        public Builder setDebugEnable(boolean debugEnable) {
            this.debugEnable = debugEnable;
            return this;
        }

        public Builder setOauthAppId(String oauthAppId) {
            this.oauthAppId = oauthAppId;
            return this;
        }

        public Builder setOauthAppKey(String oauthAppKey) {
            this.oauthAppKey = oauthAppKey;
            return this;
        }

        public Builder setOauthChannel(int oauthChannel) {
            this.oauthChannel = oauthChannel;
            return this;
        }

    }
}
