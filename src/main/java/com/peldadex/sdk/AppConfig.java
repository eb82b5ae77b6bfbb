/*
 * Immutable configuration built through the nested Builder and read by PeldaDexSDK.init. The
 * privacy flag decides whether device identifiers are collected, and the area chooses the report
 * data region.
 */
package com.peldadex.sdk;

/**
 * 游戏传给PeldaDexSDK.init的配置
 */
public class AppConfig {

    private boolean customPrivacyPolicyAccepted;
    private PeldaDexArea gameArea;

    private AppConfig(Builder builder) {
        this.customPrivacyPolicyAccepted = builder.customPrivacyPolicyAccepted;
        this.gameArea = builder.gameArea;
    }

    /**
     * 自定义隐私协议是否已被用户接受
     */
    public boolean isCustomPrivacyPolicyAccepted() {
        return customPrivacyPolicyAccepted;
    }

    public PeldaDexArea getGameArea() {
        return gameArea;
    }

    public static class Builder {
        /**
         * Defaults apply when a setter is never called: privacy not accepted and the CN area. So
         * build() on a fresh Builder gives a domestic config that skips DeviceUtils.init.
         */
        private boolean customPrivacyPolicyAccepted = false;
        private PeldaDexArea gameArea = PeldaDexArea.CN;

        public Builder setCustomPrivacyPolicyAccepted(boolean accepted) {
            this.customPrivacyPolicyAccepted = accepted;
            return this;
        }

        /**
         * A null area is stored as given, and PeldaDexSDK.init then calls toString on it, which
         * throws NullPointerException.
         */
        public Builder setGameArea(PeldaDexArea area) {
            this.gameArea = area;
            return this;
        }

        public AppConfig build() {
            return new AppConfig(this);
        }
    }
}
