/*
 * Each constant holds a fixed string code that is set once in its constructor.
 */
package com.peldadex.sdk.utils.tourist;

/**
 * 游客类型：DEFAULT 用SDK生成的访客id，DEVICE 用设备的androidId；getType是发给服务器的touristType
 */
public enum TouristType {
    DEFAULT("0"),
    DEVICE("1");

    private final String type;

    TouristType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
