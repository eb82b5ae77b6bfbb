/*
 * Stand-in for the QQ connect SDK's authorisation screen (com.tencent.tauth), a sign-in service
 * that is not rebuilt here: one plain button. Pressing it answers RESULT_OK with the account's
 * openid for this app id and a fresh access token; leaving the screen answers RESULT_CANCELED.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import java.util.UUID;

public class AuthActivity extends Activity {
    static final String EXTRA_APP_ID = "appid";
    static final String EXTRA_SCOPE = "scope";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button authorize = new Button(this);
        authorize.setId(android.R.id.button1);
        authorize.setText("QQ授权登录");
        authorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appId = getIntent().getStringExtra(EXTRA_APP_ID);
                String account = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                Intent data = new Intent();
                data.putExtra("openid", UUID.nameUUIDFromBytes((appId + ":" + account).getBytes()).toString().replace("-", "").toUpperCase());
                data.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
                data.putExtra("expires_in", 7776000L);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(authorize);
    }
}
