/*
 * Builds a full-page prompt from a shared layout and fills it from request data carried in the
 * launching intent. initView looks up each child by resource name and reads a DataAction from the
 * intent's bundle. It shows or hides the money bar according to isPayLimit, then sets the icon,
 * the texts and the button label. Its two clickable parts report back through post_data_action:
 * the real-name text posts FORWARD, and the confirm button closes the activity and posts OK.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.view.BaseView;

public class ProtectionCommonView extends BaseView {

    TextView resultView;
    TextView descView;
    ImageView iconView;
    TextView realnameView;
    MoneyLineView moneyLineView;
    Button confirmBtn;

    public ProtectionCommonView(final Activity context, Intent intent) {
        super(context, intent);
        initView(context);
    }

    public void initView(final Activity context) {
        setGravity(Gravity.CENTER);
        // Identifiers are looked up by name through ResourceHelper rather than a generated R
        // class, so renaming a layout or id means changing these strings.
        int layoutId = ResourceHelper.getIdentifier(context, "R.layout.migame_protection_common_view");
        LayoutInflater.from(context).inflate(layoutId, this);
        int iconViewId = ResourceHelper.getIdentifier(context, "R.id.img_protection_icon");
        iconView = (ImageView) findViewById(iconViewId);

        int resultViewId = ResourceHelper.getIdentifier(context, "R.id.tv_protection_result");
        resultView = (TextView) findViewById(resultViewId);

        int descViewId = ResourceHelper.getIdentifier(context, "R.id.tv_protection_desc");
        descView = (TextView) findViewById(descViewId);

        int moneyLineId = ResourceHelper.getIdentifier(context, "R.id.ll_money_limit_view");
        moneyLineView = (MoneyLineView) findViewById(moneyLineId);

        int confirmBtnId = ResourceHelper.getIdentifier(context, "R.id.btn_protection_confirm");
        confirmBtn = (Button) findViewById(confirmBtnId);

        int realnameViewId = ResourceHelper.getIdentifier(context, "R.id.tv_protection_realname");
        realnameView = (TextView) findViewById(realnameViewId);


        // Requires the intent to carry a Bundle under action_bundle that holds a DataAction under
        // action_request; without either, the calls below dereference null.
        Bundle bundle = mIntent.getParcelableExtra("action_bundle");
        DataAction dataAction = bundle.getParcelable("action_request");

        // cur and max are read only when isPayLimit is true. For example, cur 30 and max 100 are
        // passed to setProgress as (100, 30), with max first.
        boolean isPayLimit = dataAction.data.getBoolean("isPayLimit");
        if (isPayLimit) {
            int min = dataAction.data.getInt("cur");
            int max = dataAction.data.getInt("max");
            moneyLineView.setProgress(max, min);
            moneyLineView.setVisibility(View.VISIBLE);
        } else {
            moneyLineView.setVisibility(View.GONE);
        }

        iconView.setImageResource(dataAction.data.getInt("iconRes"));
        resultView.setText(dataAction.data.getString("resultContent"));
        descView.setText(dataAction.data.getString("descContent"));

        confirmBtn.setText(dataAction.data.getString("btnTitle"));
        // Forwarding keeps this page open, unlike the confirm button.
        realnameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post_data_action(context, ActionTransfor.ActionResult.ACTION_FORWARD, 0);
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is closed before the OK result is posted.
                finishActivity(mContext);
                post_data_action(context, ActionTransfor.ActionResult.ACTION_OK, 0);
            }
        });
    }
}
