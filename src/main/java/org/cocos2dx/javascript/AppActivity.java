/*
 * Hosts the Cocos2d-x game and passes the activity-result, new-intent, permission and lifecycle
 * callbacks to PeldaDexSDK, ahead of the engine's own handling. For permission results the
 * engine's handling is skipped. A static instance, set at the start of onCreate, lets other code
 * reach the live activity through Get(). During onCreate two ad containers with the fixed view ids
 * from MIConst are placed above the engine view. Storage permissions are requested and the stats
 * backend named by MIConst.statsName is started in the same step.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.peldadex.sdk.PeldaDexSDK;

import org.cocos2dx.javascript.talkingData.StatsFactory;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面。引擎的画面之上放两个广告容器：横幅（RelativeLayout）与插屏（FrameLayout），开始时都隐藏。
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity instance = null;

    // 插屏正在展示（广点通、Mimo、头条插屏共用）
    public boolean interShowing = false;

    public static AppActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance is set before super.onCreate, so code reached from the engine's setup
        // already gets this activity from Get().
        instance = this;
        super.onCreate(savedInstanceState);

        RelativeLayout bannerLayout = new RelativeLayout(this);
        bannerLayout.setId(MIConst.frameLayoutId);
        bannerLayout.setVisibility(View.GONE);
        // mFrameLayout is the engine's root layout from Cocos2dxActivity and is ready only after
        // super.onCreate. Views added to it later than the engine's view draw on top of it.
        mFrameLayout.addView(bannerLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout interstitialLayout = new FrameLayout(this);
        interstitialLayout.setId(MIConst.frameLayoutInterstitialId);
        interstitialLayout.setVisibility(View.GONE);
        mFrameLayout.addView(interstitialLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        MIUtils.verifyStoragePermissions(this);
        new StatsFactory().CreateStats(MIConst.statsName).initStats(this);
    }

    // 生命周期交给 SDK（同 com.peldadex.sdk.activity.PeldaDexActivity）
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees each result first, and the engine handles it afterwards.
        PeldaDexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PeldaDexSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the SDK, because the superclass handler is not called.
        PeldaDexSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        PeldaDexSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        PeldaDexSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        PeldaDexSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        PeldaDexSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        PeldaDexSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PeldaDexSDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
