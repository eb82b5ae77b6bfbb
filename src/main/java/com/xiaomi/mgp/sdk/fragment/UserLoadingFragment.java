/*
 * Shows a small top-centred dialog while a login is in progress, then updates its channel icon and
 * title from a login result code. The view fields are bound in onCreateView, and
 * refreshLoadingContent relies on them, so it may only be called after the view exists. onStart
 * styles the dialog window once it has been created. The switch button hands control to UserProxy,
 * which passes on a user-change message.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

/**
 * Dialog that is kept across configuration changes and cannot be dismissed by the user; the caller
 * hides it.
 */
public class UserLoadingFragment extends DialogFragment {
    ImageView iconView;
    Button switchButton;
    TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the bound view fields and dialog across an activity
        // recreation, and making it non-cancelable ignores back presses and outside touches.
        setRetainInstance(true);
        setCancelable(false);

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layouts and ids are looked up by name at runtime through ResourcesUtils rather than
        // through generated R constants.
        View view = inflater.inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getContext(), "migame_view_user_loading"), container, true);

        titleView = (TextView) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getContext(), "tv_loading_title"));
        iconView = (ImageView) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getContext(), "img_loading_icon"));
        switchButton = (Button) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getContext(), "btn_loading_switch"));

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only forwards the request; any further work is left to UserProxy.
                UserProxy.getInstance().deliverUserChangeMessager();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so its size, position and animation are set here
        // rather than in onCreateView.
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Pins the wrapped dialog to the top centre, with a 0.6 dim behind it.
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
            window.setWindowAnimations(ResourcesUtils.getStyleId(MiGameSdk.getInstance().getApplication(), "migame_progress_animation"));
        }
    }

    /**
     * The icon always follows channelId, but only codes 510014, 510015 and 510016 change the title
     * and hide the switch button; any other code, 510017 included, leaves both as they were.
     */
    public void refreshLoadingContent(int channelId, int resultCode) {
        iconView.setImageResource(PluginsUtil.getSmallIcon(channelId));
        switch (resultCode) {
        case 510014:
            switchButton.setVisibility(View.INVISIBLE);
            titleView.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "migame_login_success"));
            break;
        case 510015:
            switchButton.setVisibility(View.INVISIBLE);
            titleView.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "migame_login_failed"));
            break;
        case 510016:
            switchButton.setVisibility(View.INVISIBLE);
            titleView.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "migame_login_token_expired"));
            break;
        }
    }
}
