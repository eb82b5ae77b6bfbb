package com.peldadex.sdk;

/**
 * 游戏发行地区：CN 国内版本；GLOBAL 由服务器按设备选择地区；RU 为手动指定的海外地区（与SDKSettings.EnvConfig同名）
 */
public enum PeldaDexArea {
    CN,
    GLOBAL,
    RU
}
