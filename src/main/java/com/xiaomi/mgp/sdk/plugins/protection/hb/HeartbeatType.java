package com.xiaomi.mgp.sdk.plugins.protection.hb;

/**
 * 心跳类型,以序号上报: online 0, playing 1, offline 2
 */
public enum HeartbeatType {
    online, playing, offline
}
