/*
 * Stand-in for the Xiaomi game-center SDK: exit dialog listener (10001 = the user chose to exit).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
