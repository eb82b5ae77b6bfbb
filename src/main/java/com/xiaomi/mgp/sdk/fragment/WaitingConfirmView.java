/*
 * Builds the confirm panel from a layout looked up by name at runtime and forwards each tap on its
 * button to the OnConfirmListener given at construction.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * 支付确认视图: 用户完成支付后点击按钮查询订单
 */
public class WaitingConfirmView extends LinearLayout {

    public interface OnConfirmListener {
        void onConfirmClicked();
    }

    public WaitingConfirmView(Activity context, final OnConfirmListener listener) {
        super(context);
        int layoutId = ResourceHelper.getIdentifier(context, "R.layout.migame_view_waiting_confirm");
        // Passing this as root attaches the inflated layout to this view and returns this, so the
        // button lookup below searches the panel itself.
        View view = LayoutInflater.from(context).inflate(layoutId, this);
        Button confirmBtn = (Button) view.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_waiting_confirm"));
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmClicked();
            }
        });
    }
}
