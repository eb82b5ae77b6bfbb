/*
 * Static entry point that the game script drives for the banner, interstitial and reward-video ad
 * helpers. The expected order is initMimoSdk, then createWorker (or createRewardVideoByID for a
 * reward video alone), then MimoDispatchEvent calls that load, show or close ads. Those three are
 * ignored until the SDK init callback has set mimoInitSuccess. Results flow back the other way:
 * the helpers and the init listener call returnAdClick, which turns a status and a param into a
 * MiAdListen call evaluated in the game's JavaScript. Failures are caught and logged rather than
 * thrown to the caller.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class MImoManager {
    public static MimoInterstitial mimoInterstitial;
    public static MImoBanner mImoBanner;
    public static MImoRewardVideo mImoRewardVideo;
    /**
     * Set only by the SDK init listener. Every method except initMimoSdk and returnAdClick does
     * nothing while it is false.
     */
    public static boolean mimoInitSuccess = false;

    /**
     * Points the reward video at a new position id, logs eventName as a stats event for it, and
     * builds a fresh worker. Because the worker field is static, this recycles the previous
     * worker.
     */
    public static void createRewardVideoByID(final String positionId,String eventName){
        try {

            Log.v(MIConst.DDZTag, "createRewardVideoByID positionid:"+positionId);
            if(mimoInitSuccess) {
                MIConst.MimoRVPositionsId = positionId;
                TalkingDataStats.onCustomEvent("米盟激励视频",eventName,MIConst.MimoRVPositionsId);
                mImoRewardVideo = new MImoRewardVideo();
                mImoRewardVideo.createAdWorker();
            }
        }catch (Exception e){
            Log.e(MIConst.DDZTag,"MImoManager init error:" + e.getMessage());
        }
    }
    public static void createWorker(String positions){
        try {
            if(mimoInitSuccess) {
                Log.v(MIConst.DDZTag, "createWorker positions:" + positions);
                // positions must be a JSON object with the keys rewardVideo, mImoBanner and
                // interstitial, e.g. {"rewardVideo":"r1","mImoBanner":"b1","interstitial":"i1"}. A
                // missing key throws before any worker is built, but the ids read before it stay
                // stored.
                JSONObject mObject = new JSONObject(positions);
                MIConst.MimoRVPositionsId = mObject.get("rewardVideo").toString();
                MIConst.MimoBannerPositionsId = mObject.get("mImoBanner").toString();
                MIConst.MimoInterstitialPositionId = mObject.get("interstitial").toString();
                // The ids are stored first because the reward video worker reads its id from
                // MIConst when it is created, and the banner reads its id when it loads.
                mImoRewardVideo = new MImoRewardVideo();
                mImoRewardVideo.createAdWorker();
                mImoBanner = new MImoBanner();
                mImoBanner.createAdWorker();
                mimoInterstitial = new MimoInterstitial();
                mimoInterstitial.createAdWorker();
            }
        }catch (Exception e){
            Log.e(MIConst.DDZTag,"MImoManager init error:" + e.getMessage());
        }
    }

    public static void MimoDispatchEvent(final String adType){
        try {
            if (mimoInitSuccess) {
                Log.v(MIConst.DDZTag, "MimoDispatchEvent adType:" + adType);
                // Unknown adType strings fall to default and do nothing. The other cases need
                // createWorker to have filled the matching field first.
                switch (adType) {
                    case "Load_AD_REWARDED_VIDEO":
                        mImoRewardVideo.loadAD();
                        break;
                    case "AD_BANNER":
                        mImoBanner.loadAD();
                        break;
                    case "Show_AD_REWARDED_VIDEO":
                        mImoRewardVideo.showAD();
                        break;
                    case "CLOSE_AD_BANNER":
                        mImoBanner.closeFrameLayout();
                        break;
                    case "Load_AD_Interstitial":
                        mimoInterstitial.loadAD();
                        break;
                    case "Show_AD_Interstitial":
                        mimoInterstitial.showAD();
                        break;
                    default:
                        break;
                }
            }
        }catch (Exception e){
            Log.e(MIConst.DDZTag,"MimoDispatchEvent error:" + e.getMessage());
        }
    }

    public static void initMimoSdk(final String mimoAPPID) {
        try {
            // A repeat call after success reports initMimo with 1 again without re-initialising,
            // so the script gets the same answer either way.
            if(mimoInitSuccess){
                returnAdClick("initMimo","1");
            }else {
                AppActivity.Get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.v(MIConst.DDZTag, "MimoSdk init");
                            MimoSdk.init(AppActivity.getContext(), mimoAPPID, "fake_app_key", "fake_app_token", new IMimoSdkListener() {
                                @Override
                                public void onSdkInitSuccess() {
                                    Log.v(MIConst.DDZTag, "MimoSdk init success");
                                    // The flag and the report come from the SDK listener, so the
                                    // script learns the result asynchronously, after initMimoSdk
                                    // has returned.
                                    mimoInitSuccess = true;
                                    returnAdClick("initMimo","1");
                                }

                                @Override
                                public void onSdkInitFailed() {
                                    Log.v(MIConst.DDZTag, "MimoSdk init fail");
                                    mimoInitSuccess = false;
                                    returnAdClick("initMimo","0");
                                }
                            });
                        }catch (Exception e){
                            Log.e(MIConst.DDZTag, "returnAdClick error:"+e.getMessage());
                        }
                    }
                });

            }

        } catch (Exception e) {
            Log.e(MIConst.DDZTag, "initMimoSdk error: " + e.getMessage());
        }
    }

    public static void returnAdClick(final String status, final String param) {
        try {
            // Builds a JavaScript call string, e.g. status onAdLoaded with param 1 gives
            // MiAdListen({"status":"onAdLoaded","param":"1"}).
            StringBuffer strBuffer = new StringBuffer("MiAdListen(");
            JSONObject mObject = new JSONObject();
            mObject.put("status", status);
            mObject.put("param", param);
            strBuffer.append(mObject.toString()).append(")");
            final String methodName = strBuffer.toString();
            // Cocos2d-x script code runs on the GL thread, so the eval is queued there instead of
            // running on the SDK or UI thread that called this method.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v(MIConst.DDZTag, "returnAdClick runOnGLThread:" + methodName);
                        Cocos2dxJavascriptJavaBridge.evalString(methodName);
                    }catch (Exception e){
                        Log.e(MIConst.DDZTag,"returnAdClick error:" + e.getMessage());
                    }
                }
            });



        } catch (Exception e) {
            Log.e(MIConst.DDZTag,"returnAdClick error:" + e.getMessage());

        }
    }
}
