/*
 * Shows a translucent page that waits for a local broadcast and then ends itself with an OK
 * result. initView registers the receiver; when ACTION_PROTECTION_REALNAME arrives, onFinish
 * unregisters it, closes the activity and posts OK. The LocalBroadcastManager instance is held
 * only while the receiver is registered, so a non-null lbm marks an active registration.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.view.BaseView;

public class ProtectionCommonViewB extends BaseView {

    private LocalBroadcastManager lbm;
    // Closes this view once the real-name result broadcast arrives
    private BroadcastReceiver RealameResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("MiGameSDK", "ProtectionCommonViewB RealameResultReceiver: " + action);
            // TextUtils.equals tolerates a null action; any other action is only logged.
            if (TextUtils.equals(action, "ACTION_PROTECTION_REALNAME")) {
                onFinish();
            }
        }
    };

    public ProtectionCommonViewB(Activity context, Intent intent) {
        super(context, intent);

        initView(context);
    }

    public void initView(final Activity context) {
        setGravity(Gravity.CENTER);
        int colorId = ResourceHelper.getIdentifier(context, "R.color.colorTranslucent");
        setBackgroundColor(getResources().getColor(colorId));

        registReceiver();
        openUserRealnameManagement(context);

    }

    private void registReceiver() {
        // Unregistering first means calling this again never leaves the same receiver registered
        // twice.
        unRegistReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_PROTECTION_REALNAME");
        if (lbm == null) {
            lbm = LocalBroadcastManager.getInstance(getContext());
        }
        lbm.registerReceiver(RealameResultReceiver, intentFilter);
        Log.i("MiGameSDK", "ProtectionCommonViewB registReceiver");
    }

    private void unRegistReceiver() {
        if (lbm != null) {
            lbm.unregisterReceiver(RealameResultReceiver);
            lbm = null;
        }
        Log.i("MiGameSDK", "ProtectionCommonViewB unRegistReceiver");
    }

    private void openUserRealnameManagement(final Activity act) {
    }

    /**
     * Unregisters before finishing, so a later broadcast no longer reaches this view.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        unRegistReceiver();

        finishActivity(mContext);
        post_data_action(mContext, ActionTransfor.ActionResult.ACTION_OK, 0);
    }
}
