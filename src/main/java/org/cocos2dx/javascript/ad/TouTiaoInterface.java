/*
 * Load-then-show contract for ad wrappers; loadAD takes the ad position id.
 */
package org.cocos2dx.javascript.ad;

public interface TouTiaoInterface {
    public void loadAD(String byteDanceCodeId);
    public void showAD();
}
