/*
 * Base class whose Activity-lifecycle methods all have empty bodies, so a channel subclass
 * overrides only the callbacks it needs. PeldaDexSDK forwards the game Activity's events to the
 * one instance given through setActivityCallback.
 */
package com.peldadex.sdk;

import android.content.Intent;

/**
 * 渠道接收游戏Activity生命周期的回调；默认什么都不做，渠道按需覆写
 */
public class ActivityCallbackAdapter {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
