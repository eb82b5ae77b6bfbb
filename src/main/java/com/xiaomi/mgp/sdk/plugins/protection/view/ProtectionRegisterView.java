/*
 * Shows the real-name registration prompt and reports the user's choice through post_data_action.
 * initView inflates the layout and labels the dismiss text according to the isForced intent extra.
 * It then attaches two click handlers: the dismiss text posts CANCEL with -1, and the register
 * button posts OK with 0. Neither handler closes the activity here.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.view.BaseView;

public class ProtectionRegisterView extends BaseView {

    TextView titleView;
    TextView contentView;
    TextView nextView;
    Button registerBtn;

    public ProtectionRegisterView(Activity context, Intent intent) {
        super(context, intent);
        initView();
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        int layoutId = ResourceHelper.getIdentifier(getContext(), "R.layout.migame_protection_register_view");
        // The layout is inflated into this view, so the lookups below find its children.
        LayoutInflater.from(mContext).inflate(layoutId, this);

        int titleViewId = ResourceHelper.getIdentifier(getContext(), "R.id.tv_realname_title");
        titleView = (TextView) findViewById(titleViewId);

        int contentViewId = ResourceHelper.getIdentifier(getContext(), "R.id.tv_realname_content");
        contentView = (TextView) findViewById(contentViewId);

        int nextViewId = ResourceHelper.getIdentifier(getContext(), "R.id.tv_realname_not_now");
        nextView = (TextView) findViewById(nextViewId);

        int registerBtnId = ResourceHelper.getIdentifier(getContext(), "R.id.btn_realname_register");
        registerBtn = (Button) findViewById(registerBtnId);
        // A missing isForced extra counts as false, which selects the second label.
        boolean hasForce = mIntent.getBooleanExtra("isForced", false);
        nextView.setText(hasForce ? "不了" : "下次再说");
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 goes with CANCEL and 0 with OK, the same pairing the other protection views
                // use.
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);
            }
        });

        registerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_OK, 0);
            }
        });
    }
}
