/*
 * Activity whose onCreate only calls super and logs; it sets no content view and keeps no state.
 */
package com.xiaomi.mgp.sdk.plugins.protection.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

public class RealnameActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("MiGameSDK","RealnameActivity call OnCreate");
    }
}
