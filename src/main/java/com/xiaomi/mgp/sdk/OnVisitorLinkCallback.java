/*
 * The game's answer: a link success flag plus the game's own user id.
 */
package com.xiaomi.mgp.sdk;

/**
 * 游戏对游客关联结果的应答
 */
public interface OnVisitorLinkCallback {

    void onVisitorLinkFinished(boolean success, String cpUserId);
}
