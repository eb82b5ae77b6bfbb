/*
 * Lifecycle hooks that mirror the Activity callbacks, plus forwarding of activity results with
 * their request and result codes.
 */
package com.xiaomi.mgp.sdk;

import android.content.Intent;

/**
 * 游戏Activity生命周期分发
 */
public interface IGameActivityListener {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
