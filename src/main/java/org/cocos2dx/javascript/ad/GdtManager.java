/*
 * Static entry point that JS uses for the Gdt ad objects. initGdtSdk creates the banner,
 * interstitial and rewarded-video objects on the UI thread and reports InitGdt. createWorker and
 * createRewardVideoByID store position IDs in MIConst. GdtDispatchEvent routes string commands to
 * the three objects. returnAdClick sends status back to JS. Order matters: the init runnable must
 * finish before any dispatch, or the fields are null and the exception is only logged. Position
 * IDs must be stored before a banner or interstitial loads, because they are read when each ad
 * object is built.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class GdtManager {
    //判断是否初始化SDK
    public static boolean gdtInitSuccess = false;
    /**
     * These three objects are also passed as SDK listeners by GdtBanner and GdtInterstitialAD, so
     * those callbacks reach these exact instances.
     */
    public static GdtBanner gdtBanner;
    public  static  GdtInterstitialAD gdtInterstitialAD;
    public static GdtRewardVideoActivity gdtRewardVideoActivity;

    /**
     * The type string must match a case exactly. Unknown types are ignored, and JS gets no reply.
     */
    public static void GdtDispatchEvent(String type){
        try {
            Log.v(MIConst.DDZTag, "GdtDispatchEvent adType:"+type);
            switch (type) {
                case "AD_BANNER":
                    gdtBanner.loadAD();
                    break;
                case "CLOSE_AD_BANNER":
                    gdtBanner.closeFrameLayout();
                    break;
                case "Load_AD_REWARDED_VIDEO":
                    gdtRewardVideoActivity.loadAD();
                    break;
                case "Show_AD_REWARDED_VIDEO":
                    gdtRewardVideoActivity.showAD();
                    break;
                case "Load_AD_Interstitial":
                    gdtInterstitialAD.loadAD();
                    break;
                case "Show_AD_Interstitial":
                    gdtInterstitialAD.showAD();
                    break;
                default:
                    break;
            }
        }catch (Exception e) {
            Log.e(MIConst.DDZTag, "GdtDispatchEvent error:"+e.getMessage());
        }
    }

    /**
     * Only the rewarded-video position ID changes. callBackJs is used only as the stats event
     * label.
     */
    public static void createRewardVideoByID(final String positionid,String callBackJs){
        try {
            Log.v(MIConst.DDZTag, "GdtManager createRewardVideoByID positionid:" + positionid);
            MIConst.GdtRewardVideoADPosIDSupportH = positionid;
            TalkingDataStats.onCustomEvent("广点通激励视频",callBackJs,MIConst.GdtRewardVideoADPosIDSupportH);
        }catch (Exception e) {
            Log.e(MIConst.DDZTag, "GdtManager init error:" + e.getMessage());
        }
    }

    public static void createWorker(String positions){
        try {
            Log.v(MIConst.DDZTag, "ToutiaoManager createWorker positions:" + positions);
            // Expects a JSON object with the keys rewardVideo, mImoBanner and interstitial, for
            // example {"rewardVideo":"a","mImoBanner":"b","interstitial":"c"}.
            JSONObject json = new JSONObject(positions);
            // Keys are assigned in order, and get throws on a missing key. So if only interstitial
            // is missing, the first two IDs are still updated and the third keeps its old value.
            MIConst.GdtRewardVideoADPosIDSupportH = json.get("rewardVideo").toString();
            MIConst.GdtBannerPosID = json.get("mImoBanner").toString();
            Log.v(MIConst.DDZTag, "createWorker MIConst.GdtBannerPosID:::"+MIConst.GdtBannerPosID);
            MIConst.GdtInterteristalPosID = json.get("interstitial").toString();
        }catch (Exception e) {
            Log.e(MIConst.DDZTag, "GdtManager init error:" + e.getMessage());
        }
    }

    public static void initGdtSdk(String positions){
        try {
            AppActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A repeated init replaces all three fields with new instances.
                        gdtBanner = new GdtBanner();
                        gdtInterstitialAD = new GdtInterstitialAD();
                        gdtRewardVideoActivity = new GdtRewardVideoActivity();
                        Log.v(MIConst.DDZTag, " createWorker GdtManager:" + gdtInterstitialAD + "---------" + gdtBanner + "--------------" + gdtRewardVideoActivity);
                        // "1" is sent only after all three objects are built. Any exception while
                        // building them sends "0" instead.
                        returnAdClick("InitGdt", "1");
                    } catch (Exception e) {
                        returnAdClick("InitGdt", "0");
                        Log.e(MIConst.DDZTag, "GdtManager createWorker error:" + e.getMessage());
                    }
                }
            });
        }catch (Exception e) {
            // This outer catch covers only a failure to post the runnable, not errors inside it.
            Log.e(MIConst.DDZTag, "GdtManager init error:" + e.getMessage());
            returnAdClick("InitGdt", "0");
        }
    }

    /**
     * Works the same way as ByteDanceAdListen but calls GdtAdListen. For example, ("InitGdt","1")
     * becomes GdtAdListen({"status":"InitGdt","param":"1"}) and runs on the GL thread. Failures
     * are only logged.
     */
    public static void returnAdClick(String statusStr,String paramStr){
        try {
            final StringBuffer enumStr = new StringBuffer("GdtAdListen(");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("status", statusStr);
            jsonObj.put("param", paramStr);
            enumStr.append(jsonObj.toString());
            enumStr.append(")");

            final String methodName = enumStr.toString();
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                public void run() {
                    try {
                        Log.v(MIConst.DDZTag, "returnAdClick runOnGLThread:"+methodName);
                        Cocos2dxJavascriptJavaBridge.evalString(methodName);
                    }catch (Exception e){
                        Log.e(MIConst.DDZTag, "returnAdClick error:"+e.getMessage());
                    }
                }
            });
        }catch (Exception e){
            Log.e(MIConst.DDZTag, "returnAdClick error:"+e.getMessage());
        }
    }
}
