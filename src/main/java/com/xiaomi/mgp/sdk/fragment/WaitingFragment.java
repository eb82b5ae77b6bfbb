/*
 * A progress-style dialog for payment: with channelId 4 in its arguments it shows a confirm view,
 * and any other channel gets a progress view. Confirming asks PayProxy to query the order and then
 * closes the dialog. onStart centres the window, keeps it at its content size and dims what lies
 * behind it.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class WaitingFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it is called before the dialog is created, so it has to
        // run in onCreate.
        setStyle(STYLE_NO_TITLE, ResourcesUtils.getStyleId(MiGameSdk.getInstance().getApplication(), "progress_dialog"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Arguments must be set and must hold "channelId"; a missing key reads as 0, which selects
        // the progress view.
        final int channelId = this.getArguments().getInt("channelId");
        if (channelId == 4) {
            view = new WaitingConfirmView(getActivity(), new WaitingConfirmView.OnConfirmListener() {
                @Override
                public void onConfirmClicked() {
                    PayProxy.getInstance().queryOrder();
                    // Dismissing with state loss allowed avoids an exception if the click lands
                    // after the host activity has saved its state.
                    WaitingFragment.this.dismissAllowingStateLoss();
                }
            });
        } else {
            // The progress view gets the whole argument bundle, not only the channel id.
            view = new WaitingProgressView(getActivity(), getArguments());
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
