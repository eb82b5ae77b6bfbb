/*
 * Shared static settings for the game. They cover fixed ids and keys for each ad and stats
 * service, ad position ids that start empty and can be assigned at run time, the storage
 * permissions to request, the view ids AppActivity gives its ad containers, and mutable flags for
 * splash ad, share and isplayerNew.
 */
package org.cocos2dx.javascript;

import android.Manifest;

/**
 * 全局常量与广告位配置。广告位 id 由脚本通过 createWorker / createRewardVideoByID 写入；
 * 各平台的 app id 与 key 是接入时填写的设置，这里是占位值。
 */
public class MIConst {
    public static final String DDZTag = "ddz";

    // 广点通
    public static final String GdtAPPID = "YOUR_GDT_APP_ID";
    /**
     * These position ids are not final and start empty, meaning no position has been set yet.
     */
    public static String GdtBannerPosID = "";
    public static String GdtInterteristalPosID = "";
    public static String GdtRewardVideoADPosIDSupportH = "";

    // 小米 Mimo
    public static String MimoRVPositionsId = "";
    public static String MimoBannerPositionsId = "";
    public static String MimoInterstitialPositionId = "";

    // 穿山甲（头条）
    public static String TouTiaoRVPositionsId = "";
    public static String TouTiaoBannerPositionsId = "";
    public static String TouTiaoInterstitialPositionId = "";
    public static final String TouTiaoSplashId = "YOUR_TOUTIAO_SPLASH_ID";

    // 统计
    public static final String TalkingDataAPPID = "YOUR_TALKINGDATA_APP_ID";
    public static final String TalkingDataChannelId = "default channel";
    public static final String miStatsAPPID = "YOUR_MISTATS_APP_ID";
    public static final String miStatsAPPKEY = "YOUR_MISTATS_APP_KEY";
    // AppActivity 用它经 StatsFactory.CreateStats 选统计后端："TalkingData" 或 "MIStats"
    public static final String statsName = "TalkingData";

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // AppActivity 中广告容器的 view id（setId 设置）
    public static final int frameLayoutId = 10001;
    /**
     * The two container ids must differ, or finding a container by id could return the wrong view.
     */
    public static final int frameLayoutInterstitialId = 10002;

    public static String isplayerNew = "";
    public static boolean isPlaySplashAd = false;
    public static boolean isShare = false;
}
