/*
 * Stand-in for a GDT interstitial: loadAD receives an ad for the app and position ids (an empty
 * one is an error), show() puts a plain ad view in a dialog over the activity, and closing the
 * dialog closes the ad. Listeners run on the main thread.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean received;
    private boolean destroyed;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener, Map<String, String> extra) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "empty app id or position id"));
                    return;
                }
                received = true;
                listener.onADReceive();
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || dialog != null) {
                    return;
                }
                if (!received) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "no received ad to show"));
                    return;
                }
                View ad = new View(activity);
                ad.setBackgroundColor(Color.rgb(76, 175, 80));
                ad.setContentDescription(posId);
                // A click only reports onADClicked and opens nothing, so this stub never calls
                // onADLeftApplication, nor onVideoCached, which the SDK calls for video
                // interstitials.
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                dialog = new Dialog(activity);
                dialog.setContentView(ad, new ViewGroup.LayoutParams(600, 300));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (!destroyed) {
                            listener.onADClosed();
                        }
                    }
                });
                dialog.show();
                listener.onADOpened();
                listener.onADExposure();
            }
        });
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        destroyed = true;
        close();
    }
}
