/*
 * Single callback telling the game to close itself when asked.
 */
package com.peldadex.sdk.platform;

/**
 * 渠道没有退出界面时，由游戏自己退出
 */
public interface PeldaDexExitListener {
    void onGameExit();
}
