/*
 * Callback that reports, as one boolean, whether the server allows guest login.
 */
package com.peldadex.sdk;

/**
 * 服务器是否允许游客登录的结果
 */
public interface CanTouristLoginListener {
    void onTouristResult(boolean canLogin);
}
