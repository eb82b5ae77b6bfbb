/*
 * Stand-in for a Pangle splash ad: a plain view; once shown it tells its listener.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TTSplashAd {
    private final View view;

    TTSplashAd(Context context, String codeId) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
        view.setContentDescription(codeId);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        // Fires onAdShow at once; the real SDK waits until the view is shown.
        listener.onAdShow(view, 0);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
