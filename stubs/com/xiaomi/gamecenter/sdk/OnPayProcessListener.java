/*
 * Stand-in for the Xiaomi game-center SDK: pay result listener (0 paid, -12 cancelled, -18006 in progress).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
