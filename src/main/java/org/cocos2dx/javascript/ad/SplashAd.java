/*
 * Launch activity that sorts the user into new or returning from a SharedPreferences marker,
 * fetches a JSON config on a background thread and then hands control to SplashActivity. onCreate
 * stores the user kind in MIConst.isplayerNew and starts the thread that runs isPlayFirstVideo.
 * That method reads two integer flags and posts nextPlayVideo to the UI thread, falling back to
 * (1, 1) on a non-200 reply or an IOException or JSONException. The static instance field, set
 * first in onCreate, is how the background thread, the static showSplashAD and the ad callbacks
 * reach this activity. showSplashAD loads a splash ad through ttAdNative into mSplashContainer,
 * and each outcome that moves on calls goToMainActivity.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.SplashActivity;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAd extends Activity {
    public SplashAd() {
    }

    /**
     * Assigned at the start of onCreate; the background thread and the static ad callbacks
     * dereference it, so it has to be set before they run.
     */
    private static SplashAd instance = null;
    private static IAdWorker mSplashlAd;

    /**
     * Public static and never assigned in this class; showSplashAD adds the ad view to it, while
     * goToMainActivity checks for null before clearing it.
     */
    public static FrameLayout mSplashContainer = null;

    /**
     * Only set by initByteDanceSdk, after TTAdSdk.init succeeds; showSplashAD calls it without a
     * null check.
     */
    private static TTAdNative ttAdNative = null;

    private static boolean SplashOver = true;

    public static boolean checkSplash() {
        return SplashOver;
    }

    public void openVideo() {
    }

    /**
     * Blocking network call, so it has to run off the UI thread, as onCreate arranges. Connect,
     * timeout and read failures throw IOException, and a bad body throws JSONException; both
     * propagate to the caller.
     */
    public void isPlayFirstVideo() throws IOException, JSONException {
        final URL url = new URL("http://ads-config.example/adv/cfg.json");
        final HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // This bounds both the connect and each read.
        con.setConnectTimeout(5000);//设置连接超时时间
        con.setReadTimeout(5000);
        con.setRequestMethod("GET");
        try {
        con.connect();

        // Only exactly 200 is parsed; any other code, including other 2xx codes, takes the default
        // branch with (1, 1).
        final int responseCode = con.getResponseCode();

        if (responseCode == 200) {
            final InputStream inputStream = con.getInputStream();
            final InputStreamReader streamReader = new InputStreamReader(inputStream);
            final BufferedReader reader = new BufferedReader(streamReader);
            String line = "";
            String jsonString = "";
            // readLine strips the line terminators, so each line is re-joined with "\n"; the JSON
            // parser accepts this whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                //拼接数据
                jsonString += line + "\n";
            }
            streamReader.close();
            con.disconnect();

            JSONObject jsonobj = new JSONObject(jsonString);

            // The cast unboxes, so each value must be a JSON integer; a missing key throws
            // JSONException, which onCreate handles by falling back to (1, 1).
            final int firstTag = (int) jsonobj.get("splashAdv");
            final int afterTag = (int) jsonobj.get("secondSplashAdv");

            Log.d("小米斗地主", "第一个值: " + firstTag);
            Log.d("小米斗地主", "第二个值: " + afterTag);

            // nextPlayVideo finishes this activity and starts another, so it is posted from the
            // network thread back to the UI thread.
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        nextPlayVideo(firstTag, afterTag);
                    } catch (Exception ex) {
                        Log.e(MIConst.DDZTag, "跑主线程失败");
                    }
                }
            });


        } else {
            //没有获取到数据 走默认模式
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        nextPlayVideo(1, 1);
                    } catch (Exception ex) {
                        Log.e(MIConst.DDZTag, "跑主线程失败");
                    }
                }
            });
        }
        } finally {
            // Runs on every path, including exceptions from connect, reading or parsing, so the
            // connection is released; on the 200 path it is a second disconnect.
            con.disconnect();
        }
    }

    /**
     * Picks firstTag for a new user and afterTag for a returning one by comparing isplayerNew with
     * the same string literal that onCreate assigns; identical literals are interned, so the ==
     * test matches. Each branch ends in goToMainActivity.
     */
    public void nextPlayVideo(final int firstTag, final int afterTag) {
        Log.d("小米斗地主", "进来Next方法 " + MIConst.isplayerNew);
        if (MIConst.isplayerNew == "新用户") {
            if (firstTag == 1) {
                instance.goToMainActivity();
            } else {
                instance.goToMainActivity();
            }
        } else {
            if (afterTag == 1) {
                instance.goToMainActivity();
            } else {
                instance.goToMainActivity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so instance is ready before the config thread below is
        // started.
        instance = this;
        super.onCreate(savedInstanceState);

        Log.v(MIConst.DDZTag, "SplashAd onCreate---getSDKVersion : " + TTAdSdk.getAdManager().getSDKVersion());
        // hh is the 12-hour field with no AM/PM marker, so 15:05 is logged as 03 for the hour, the
        // same as 03:05.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
        String str = formatter.format(new Date());
        Log.v(MIConst.DDZTag, "ddzAppStart_time " + str);

        SharedPreferences sharedPreferences = getSharedPreferences("ddzSharedXml",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A missing key yields "", which marks the first launch after install or after app data is
        // cleared; the marker is then written as "true" on that launch and "false" on later ones.
        String ddzFirst = sharedPreferences.getString("firstInstall", "");

        if (ddzFirst == "") {
            Log.d("小米斗地主", "首次:写入");
            editor.putString("firstInstall", "true");
            editor.apply();
            // isplayerNew is set here, before the config thread starts, so nextPlayVideo always
            // sees the value for this launch.
            MIConst.isplayerNew = "新用户";
        } else {
            editor.putString("firstInstall", "false");
            editor.apply();
            MIConst.isplayerNew = "老用户";
            Log.d("小米斗地主", "首次:不为空" + ddzFirst);
        }

        // The config fetch runs on its own thread. A failed fetch falls back as a non-200 reply does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    instance.isPlayFirstVideo();
                } catch (IOException | JSONException e) {
                    // 取不到配置时与非 200 一样走默认模式
                    e.printStackTrace();
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread like the success path, because nextPlayVideo
                            // finishes and starts activities.
                            nextPlayVideo(1, 1);
                        }
                    });
                }
            }
        }).start();


    }

    private void initByteDanceSdk(final String byteDanceAdAppid, final String byteDanceAdAppName) {
        Log.d("小米斗地主", "初始化穿山甲sdk");
        // TTAdSdk.init and createAdNative run on the UI thread, so ttAdNative is assigned only
        // after this runnable runs, not when initByteDanceSdk returns.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TTAdSdk.init(instance,
                            new TTAdConfig.Builder()
                                    .appId(byteDanceAdAppid)
                                    .useTextureView(false) //是否使用TextureView控件播放视频
                                    .appName(byteDanceAdAppName)
                                    .titleBarTheme(1)//落地页主题
                                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                                    .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                                    .debug(false) //关闭调试日志
                                    .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                                    .supportMultiProcess(false)//是否支持多进程，true支持
                                    .build());
                    // Reached only if init did not throw; on an exception ttAdNative keeps its old
                    // value and the error is only logged.
                    ttAdNative = TTAdSdk.getAdManager().createAdNative(instance);

                } catch (Exception e) {
                    Log.e(MIConst.DDZTag, "initByteDanceSdk error:" + e.getMessage());
                }

            }
        });
    }

    //加载开屏广告
    public static void showSplashAD(final String SPLASH_CODE_ID) {
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SPLASH_CODE_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //调用加载开屏广告方法
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            //请求失败回调
            @MainThread
            @Override
            public void onError(int i, String s) {
                // A failed request logs the SDK message and moves on to SplashActivity, so a load
                // error does not hold up startup.
                Log.d(MIConst.DDZTag, s);
                instance.goToMainActivity();
            }

            // 请求超时回调
            @MainThread
            @Override
            public void onTimeout() {
                Log.d(MIConst.DDZTag, "showSplashAD onTimeout");
                // A timeout leads on to SplashActivity in the same way as an error.
                instance.goToMainActivity();
            }

            //开屏广告请求成功回调
            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                try {
                    Log.v(MIConst.DDZTag, "开屏广告请求成功");
                    // A null ad returns without navigating, so this path does not move on to
                    // SplashActivity.
                    if (ad == null) {
                        return;
                    }
                    View view = ad.getSplashView();
                    // mSplashContainer must be non-null here; otherwise the exception is caught
                    // below and only logged.
                    mSplashContainer.addView(view);
                    // Reset to false when the view is attached and set to true only in onAdShow,
                    // so it records whether this ad was actually displayed.
                    MIConst.isPlaySplashAd = false;
                    // 广告展示监听回调
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.v(MIConst.DDZTag, "onAdClicked");
                            TalkingDataStats.onCustomEvent("头条开屏", "开屏广告点击", MIConst.TouTiaoSplashId);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Log.v(MIConst.DDZTag, "onAdShow");
                            MIConst.isPlaySplashAd = true;
                            TalkingDataStats.onCustomEvent("头条开屏", "开屏广告曝光", MIConst.TouTiaoSplashId);
                        }

                        @Override
                        public void onAdSkip() {
                            Log.v(MIConst.DDZTag, "onAdSkip");
                            // Skipping and the countdown ending both move on to SplashActivity; a
                            // click by itself does not.
                            instance.goToMainActivity();
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.v(MIConst.DDZTag, "onAdTimeOver");
                            instance.goToMainActivity();
                        }
                    });
                } catch (Exception e) {
                    Log.e(MIConst.DDZTag, "showSplashAD error:" + e.getMessage());
                }
            }
        }, 2000);
    }

    private void goToMainActivity() {
        // finish() only marks this activity for removal, so startActivity below still works.
        // Because it is finished, SplashActivity is not stacked above it; the ad views are then
        // cleared from the container.
        finish();//结束掉开屏广告，并跳转到主页面
        startActivity(new Intent(this, SplashActivity.class));
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();//释放广告资源
        }
        return;
    }

}
