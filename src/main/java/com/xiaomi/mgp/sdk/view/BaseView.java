/*
 * Base for SDK screens built as a LinearLayout inside a host Activity. The constructor reads an
 * optional DataAction from the Intent's "action_bundle" extra. post_data_action later fills in
 * that action's result and error code and posts it back through ActionTransfor, and does nothing
 * if no action was passed.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.DataAction;

public abstract class BaseView extends LinearLayout {
    protected Activity mContext;
    protected Intent mIntent;
    protected DataAction action;

    public BaseView(Activity context, Intent intent) {
        super(context);
        this.mContext = context;
        this.mIntent = intent;
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras().getBundle("action_bundle");
            if (bundle != null) {
                action = bundle.getParcelable("action_request");
            }
        }
    }

    protected void post_data_action(Activity context, ActionTransfor.ActionResult result, int errcode) {
        if (action != null) {
            action.result = result;
            action.errcode = errcode;
            ActionTransfor.post_action_response(context, action);
        }
    }

    /**
     * Casts the context to Activity, so any other Context throws; passing 0, 0 turns off the
     * closing animation.
     */
    public static void finishActivity(Context context){
        ((Activity)context).finish();
        ((Activity)context).overridePendingTransition(0, 0);
    }

    public void onFinish(){

    }
}
