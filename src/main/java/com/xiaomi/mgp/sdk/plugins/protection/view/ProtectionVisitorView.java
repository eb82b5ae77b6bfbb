/*
 * Presents the visitor prompt and turns each of its three touch targets into a result posted
 * through post_data_action. initView inflates the visitor layout into this view and looks up the
 * two buttons and the close text by resource name. The quit button and the close text run
 * identical handlers.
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

/**
 * Visitor prompt. btn_go_bind posts FORWARD with 0 and leaves the activity open; btn_quit_now and
 * the close text both finish the activity and post CANCEL with -1.
 */
public class ProtectionVisitorView extends BaseView {
    /**
     * These are kept as fields while the close text is a local, though all three are used only
     * inside initView.
     */
    private Button btn_go_bind;
    private Button btn_quit_now;

    public ProtectionVisitorView(Activity context, Intent data) {
        super(context, data);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);

        // inflate with this as root returns this view, so visitorLayout.findViewById searches the
        // same tree as a plain findViewById call.
        View visitorLayout = LayoutInflater.from(mContext).inflate(ResourceHelper.getIdentifier(mContext, "R.layout.migame_protection_visitor_view"), this);
        btn_go_bind = visitorLayout.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_go_bind"));
        btn_quit_now = visitorLayout.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_quit_now"));
        TextView closeView = visitorLayout.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_protection_visitor_close"));
        btn_go_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FORWARD links the visitor; the page stays to receive the link's result.
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_FORWARD, 0);
            }
        });

        btn_quit_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished before the CANCEL result is posted, the same order the
                // confirm button of ProtectionCommonView uses.
                finishActivity(getContext());
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);
            }
        });

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(getContext());
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);
            }
        });
    }
}
