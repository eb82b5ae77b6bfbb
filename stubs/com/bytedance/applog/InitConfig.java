/*
 * Stand-in for the AppLog (ByteDance analytics) SDK's configuration (values kept as given).
 */
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    private int uriConfig;
    private boolean enablePlay;
    private boolean abEnable;
    private boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * Here settings only alter AppLog's init record text; the real SDK acts on them.
     */
    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " uriConfig=" + uriConfig + " play=" + enablePlay
                + " ab=" + abEnable + " autoStart=" + autoStart;
    }
}
