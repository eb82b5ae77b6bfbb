/*
 * Contract for an ad source: create its worker, load an ad and show it.
 */
package org.cocos2dx.javascript.ad;

public interface MImoInterface {
    void loadAD();

    void showAD();

    void createAdWorker();
}
