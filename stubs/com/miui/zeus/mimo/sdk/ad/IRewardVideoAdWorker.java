/*
 * Stand-in for the Mimo (Xiaomi ads) reward video worker.
 */
package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

public interface IRewardVideoAdWorker {
    void setListener(MimoRewardVideoListener listener) throws Exception;

    void load() throws Exception;

    void show() throws Exception;

    boolean isReady() throws Exception;

    void recycle() throws Exception;
}
