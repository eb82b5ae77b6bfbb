/*
 * Stand-in for the OneTrack analytics SDK's configuration (values kept as given).
 */
package com.xiaomi.onetrack;

public class Configuration {
    final String appId;
    final String channel;
    final OneTrack.Mode mode;
    final boolean international;
    final boolean useCustomPrivacyPolicy;
    final boolean exceptionCatcherEnable;

    private Configuration(Builder b) {
        appId = b.appId;
        channel = b.channel;
        mode = b.mode;
        international = b.international;
        useCustomPrivacyPolicy = b.useCustomPrivacyPolicy;
        exceptionCatcherEnable = b.exceptionCatcherEnable;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " mode=" + mode + " international=" + international
                + " customPrivacy=" + useCustomPrivacyPolicy + " exceptionCatcher=" + exceptionCatcherEnable;
    }

    public static class Builder {
        private String appId;
        private String channel;
        private OneTrack.Mode mode;
        private boolean international;
        private boolean useCustomPrivacyPolicy;
        private boolean exceptionCatcherEnable;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setInternational(boolean international) {
            this.international = international;
            return this;
        }

        public Builder setUseCustomPrivacyPolicy(boolean use) {
            this.useCustomPrivacyPolicy = use;
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            this.exceptionCatcherEnable = enable;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
