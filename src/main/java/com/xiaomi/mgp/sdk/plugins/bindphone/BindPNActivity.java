/*
 * Hosts the phone-binding flow in a transparent, full-screen activity. Callers start it for a
 * result with a CenterModel extra. initView reads the model back and hands it to BindPhoneManager,
 * which shows the dialogs and later sets the result and finishes this activity.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.xiaomi.mgp.sdk.activity.BaseEntryActivity;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

/**
 * 用于绑定手机号
 */
public class BindPNActivity extends BaseEntryActivity {

    /**
     * Callers match this code in onActivityResult. The flow returns RESULT_OK after a successful
     * bind or update, and RESULT_CANCELED when the user backs out or closes.
     */
    public static final int BIND_REQUEST_CODE = 9003;

    /**
     * 启动BindPNActivity
     */
    public static void startActivityForResult(Activity activity, CenterModel model) {
        Intent intent = new Intent(activity, BindPNActivity.class);
        // initView reads the model back with getSerializableExtra under this same key, so both
        // keys must stay in step.
        intent.putExtra("centerModel", model);
        activity.startActivityForResult(intent, BIND_REQUEST_CODE);
    }

    @Override
    protected void initView() {

        // The content is an empty transparent layout, so only the dialogs opened by
        // BindPhoneManager are visible.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        this.setContentView(linearLayout);
        Analytics.track(BeanFactory.createView("165.68.0.1.10723"));
        //获取中心数据
        CenterModel model = (CenterModel) getIntent().getSerializableExtra("centerModel");
        // finish is requested here but execution continues; bindPhone ignores a null model, so no
        // dialog opens.
        if (model == null) {
            //参数不全
            this.finish();
        }
        // The manager gets this activity as its context, which lets it set the result and finish
        // the activity.
        new BindPhoneManager(this).bindPhone(model);

    }

    @Override
    protected void createPresenter() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            // A transparent, match-parent window lets the screen beneath show around the dialogs.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }
}
