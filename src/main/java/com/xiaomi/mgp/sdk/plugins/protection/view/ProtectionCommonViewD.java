/*
 * A dialog-style variant of the protection prompt. It inflates the same layout but takes its data
 * through bindData instead of an intent, and it reports clicks to one listener instead of posting
 * results. Construction only wires the views and click handlers. A caller then calls bindData to
 * fill them and setOnBtnClickListener to receive clicks, in either order. The listener gets
 * FORWARD for the real-name text and OK for the confirm button, and it decides what happens next.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.peldadex.sdk.module.login.widget.BaseDialogView;

public class ProtectionCommonViewD extends BaseDialogView {

    TextView resultView;
    TextView descView;
    ImageView iconView;
    TextView realnameView;
    MoneyLineView moneyLineView;
    Button confirmBtn;
    /**
     * Null until setOnBtnClickListener is called. While it is null, both clicks are ignored, and
     * passing null again turns them off.
     */
    private OnClickListener mListener;

    public ProtectionCommonViewD(Context context) {
        super(context);
        initView(context);
    }

    public ProtectionCommonViewD(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        setGravity(Gravity.CENTER);
        // Inflating with this as root adds the layout's views as children of this view, so
        // findViewById below searches them.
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

        // The clicked view carries the chosen action in its tag
        realnameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at click time, so a listener set after construction still
                // receives clicks.
                if (mListener != null) {
                    v.setTag(ActionTransfor.ActionResult.ACTION_FORWARD);
                    mListener.onClick(v);
                }
            }
        });

        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    v.setTag(ActionTransfor.ActionResult.ACTION_OK);
                    mListener.onClick(v);
                }
            }
        });
    }

    /**
     * Does nothing for a null bundle. Absent keys use Bundle defaults: isPayLimit false hides the
     * money bar, and missing strings come back null.
     */
    public void bindData(Bundle data) {
        if(data != null){
            boolean isPayLimit = data.getBoolean("isPayLimit");
            if (isPayLimit) {
                int min = data.getInt("cur");
                int max = data.getInt("max");
                // With cur 0 and max 500, setProgress receives (500, 0).
                moneyLineView.setProgress(max, min);
                moneyLineView.setVisibility(View.VISIBLE);
            } else {
                moneyLineView.setVisibility(View.GONE);
            }

            iconView.setImageResource(data.getInt("iconRes"));
            resultView.setText(data.getString("resultContent"));
            descView.setText(data.getString("descContent"));

            confirmBtn.setText(data.getString("btnTitle"));
        }

    }

    public void setOnBtnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
