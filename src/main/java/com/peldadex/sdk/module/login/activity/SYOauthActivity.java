/*
 * Shows a one-tap phone login screen whose texts come from a HashMap stored under "bundle_des" in
 * the DATA_EXTRA bundle of the launching intent. The quick-login button works only after the user
 * ticks the agreement checkbox through its surrounding frame; it then finishes the screen and asks
 * the presenter to start authorization. Close hands off to the presenter, and the two alternate
 * sign-in buttons report cancel or failure with code 23002 straight to MobileAgent. The privacy
 * text sends a request that carries the protocol URL and leaves the screen open.
 */
package com.peldadex.sdk.module.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.presenter.IOauthPresenter;
import com.peldadex.sdk.module.login.presenter.SYOauthPresenterCompl;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONObject;

public class SYOauthActivity extends Activity implements IOauthMobileView {
    public static final String TYPE_CODE = "type";
    public static final String DATA_EXTRA = "input_data";

    private IOauthPresenter mPresenter;
    private CheckBox cb_oauth_check;
    /**
     * Mirrors the checkbox state. The change listener updates it, and the frame's click handler
     * reads it to decide the next toggle.
     */
    private boolean isCheck = false;

    private void initView() {

        TextView tvMobile = (TextView) findViewById(ResouceUtils.getViewId(this, "tv_oauth_mobile"));
        TextView tvOperator = (TextView) findViewById(ResouceUtils.getViewId(this, "tv_oauth_operator"));
        TextView tvPrivacy = (TextView) findViewById(ResouceUtils.getViewId(this, "tv_oauth_privacy"));

        Bundle bundle = getIntent().getBundleExtra(DATA_EXTRA);
        // The launching intent must carry a DATA_EXTRA bundle that holds this map. Otherwise the
        // lookups below dereference null. The cast is unchecked, so the map's entries are trusted
        // to be strings.
        HashMap<String, String> dataMap = (HashMap<String, String>) bundle.getSerializable("bundle_des");
        final String mobileDes = dataMap.get("mobile_des");
        final String operatorDes = dataMap.get("operator_des");
        final String protocolDes = dataMap.get("protocol_des");
        final String privacyUrl = dataMap.get("protocol_url");

        tvMobile.setText(mobileDes);
        tvOperator.setText(operatorDes);
        // Every occurrence of the phrase is removed before display, so a text that starts with it
        // shows only what follows. The contains check only skips a replace that would change
        // nothing.
        tvPrivacy.setText(protocolDes.contains("我同意") ? protocolDes.replace("我同意", "") : protocolDes);

        ImageButton btnClose = (ImageButton) findViewById(ResouceUtils.getViewId(this, "btn_oauth_close"));
        Button btnQuick = (Button) findViewById(ResouceUtils.getViewId(this, "btn_oauth_quick"));
        cb_oauth_check = (CheckBox) findViewById(ResouceUtils.getViewId(this, "cb_oauth_check"));

        cb_oauth_check.setChecked(false);
        // The checkbox does not take taps itself. Only the surrounding cb_oauth_check_click frame
        // toggles it, through setChecked below.
        cb_oauth_check.setClickable(false);
        cb_oauth_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isCheck = b;
            }
        });

        FrameLayout checkRootLayout = (FrameLayout) findViewById(ResouceUtils.getViewId(this, "cb_oauth_check_click"));

        checkRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MiGameSDK", "SYOauthActivity click checkRootLayout");
                // Toggles through isCheck rather than reading the box. Because setChecked fires
                // the change listener, isCheck stays in step after each tap.
                cb_oauth_check.setChecked(!isCheck);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MiGameSDK", "SYOauthActivity click close event");
                // The click event is tracked before the screen is finished and the presenter is
                // told to close.
                Analytics.track(BeanFactory.createClick("165.65.0.1.4407"));
                SYOauthActivity.this.finish();
                mPresenter.closeOauth();
            }
        });

        btnQuick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MiGameSDK", "SYOauthActivity click oauth event");

                // The gate reads the checkbox directly. Unticked, the screen stays open and only a
                // toast appears.
                if (!cb_oauth_check.isChecked()) {
                    Toast.makeText(SYOauthActivity.this, "请阅读并勾选页面协议", Toast.LENGTH_SHORT).show();
                } else {
                    SYOauthActivity.this.finish();
                    // Called with null after finish has been requested; finish only schedules the
                    // activity's end, so mPresenter is still usable here.
                    mPresenter.startOauth(null);
                }
            }
        });

        tvPrivacy.setClickable(true);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("target", privacyUrl);
                // Sends request code 23002 with the URL under "target". Unlike the other buttons,
                // this one does not finish the screen.
                mPresenter.sendRequest(23002, dataMap);
            }
        });

        Button btnSignLeft = (Button) findViewById(ResouceUtils.getViewId(this, "btn_sign_other_left"));
        btnSignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.track(BeanFactory.createClick("165.65.0.1.4408"));
                SYOauthActivity.this.finish();
                // Bypasses the presenter and reports the cancel directly to the MobileAgent
                // singleton, after tracking the click and finishing.
                MobileAgent.getInstance().onMobileAuthCancel(23002, "shanyan cancel");
            }
        });

        TextView btnSignRight = (TextView) findViewById(ResouceUtils.getViewId(this, "btn_sign_other"));
        btnSignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.track(BeanFactory.createClick("165.65.0.1.4406"));
                SYOauthActivity.this.finish();
                // Reports a failure with code 23002 rather than a cancel, so the agent's failure
                // path handles this alternate sign-in choice.
                MobileAgent.getInstance().onMobileAuthFailed(23002, "shanyan failed default", "shanyan failed");
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayoutId(this, "mp_layout_login_oauth"));
        initView();
        // Created after initView has attached the listeners. Those listeners read mPresenter only
        // when clicked, and by then it is set.
        mPresenter = new SYOauthPresenterCompl(this);
    }

    @Override
    public void setOauthState(boolean success, JSONObject result) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns without calling the superclass, where default back handling begins, so the
        // screen can only be left through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showToast(int code) {

    }

    @Override
    public void setLoadingVisibility(int visibility) {

    }

    /**
     * Runs on every start. It sizes the window to fill the screen, centres it and sets a dim
     * amount of 0.6 behind it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.6f;
            window.setAttributes(params);
        }
    }
}
