/*
 * Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk), a billing service that is not
 * rebuilt here. No payment is ever made: payV2 answers unpaid (resultStatus 4000, a failed payment)
 * for any order text, and rejects an empty one the same way. Only a test may answer for the payer
 * (payer), e.g. to pay.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The payer's answer to an order text: its resultStatus. Set by tests alone; none by default. */
    public interface Payer {
        String pay(String orderInfo) throws Exception;
    }

    public static Payer payer;

    public PayTask(Activity activity) {
    }

    /** Blocking, as the real call is: returns resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "payV2 (stand-in) " + orderInfo);
        String status = "4000";
        String memo = "unpaid";
        try {
            if (payer != null && orderInfo != null && !orderInfo.isEmpty()) {
                status = payer.pay(orderInfo);
                memo = "";
            }
        } catch (Exception e) {
            Log.e("PayTask", "payer failed", e);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", memo);
        return result;
    }
}
