/*
 * Stand-in for the OneTrack analytics SDK: keeps every tracked event in memory (`records`) and
 * logs it; no network. Nothing is kept while disabled.
 */
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OneTrack {
    private static final String TAG = "OneTrack";
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private static boolean disabled;
    private boolean privacyAccepted;

    public enum Mode {
        SDK
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        Log.d(TAG, "createInstance " + configuration);
        return new OneTrack();
    }

    public static void setDisable(boolean disable) {
        disabled = disable;
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
        privacyAccepted = accepted;
    }

    public void track(String event, Map<String, Object> params) {
        record("track " + event + " " + params);
    }

    public void trackServiceQualityEvent(ServiceQualityEvent event) {
        record("serviceQuality " + event);
    }

    private void record(String line) {
        if (disabled) {
            return;
        }
        records.add(line);
        Log.d(TAG, line + (privacyAccepted ? "" : " (privacy not accepted)"));
    }
}
