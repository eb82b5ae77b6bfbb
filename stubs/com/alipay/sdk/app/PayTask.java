/*
 * Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk), a billing service that is not
 * rebuilt here. No payment is ever made: payV2 answers unpaid (resultStatus 4000, a failed payment)
 * for any order text, and rejects an empty one the same way.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocking, as the real call is: returns resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "payV2 (stand-in, unpaid) " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "unpaid");
        return result;
    }
}
