/*
 * Inflates the waiting layout into itself and fills its text view once from the "desc" entry of
 * the given Bundle; nothing updates the text later.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * 支付等待视图: 进度条与参数 "desc" 的文字
 */
public class WaitingProgressView extends LinearLayout {

    public WaitingProgressView(Activity context, Bundle args) {
        super(context);
        int layoutId = ResourceHelper.getIdentifier(context, "R.layout.migame_view_waiting_progress");
        View view = LayoutInflater.from(context).inflate(layoutId, this);
        TextView descView = (TextView) view.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_waiting_desc"));
        // A missing "desc" key yields null, which leaves the text empty.
        descView.setText(args.getString("desc"));
    }
}
