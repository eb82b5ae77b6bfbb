/*
 * Launch step that records itself as the static instance, starts AppActivity and finishes at once,
 * so it never shows content of its own.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 开屏之后的一步：启动游戏主界面 AppActivity。
 * Get() 在游戏运行中仍然可用（广告回调经它切到 UI 线程）。
 */
public class SplashActivity extends Activity {
    private static SplashActivity instance = null;

    public static SplashActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, AppActivity.class));
        finish();
    }
}
