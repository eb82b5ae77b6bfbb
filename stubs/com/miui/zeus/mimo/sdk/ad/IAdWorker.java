/*
 * Stand-in for the Mimo (Xiaomi ads) ad worker.
 */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void loadAndShow(String positionId) throws Exception;

    void load(String positionId) throws Exception;

    void show() throws Exception;

    boolean isReady() throws Exception;

    void recycle() throws Exception;
}
