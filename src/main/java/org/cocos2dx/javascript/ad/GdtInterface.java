/*
 * Load-then-show contract that GdtBanner and GdtInterstitialAD share.
 */
package org.cocos2dx.javascript.ad;

public interface GdtInterface {
    void loadAD();//加载广告
    void showAD();//展示广告
}
