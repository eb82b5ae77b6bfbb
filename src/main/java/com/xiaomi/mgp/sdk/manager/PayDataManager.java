/*
 * Sends payment requests to the server and keeps the local payment records in step with the
 * results. createOrder, queryOrder and validateReceipt each build a JSON body with the appid, a
 * timestamp and a nonce, pass it to SignUtils.encStr and post it, then report through the matching
 * listener interface. Successful receipts are saved with recordPaySuccess and replayed by
 * autoSendPaySuccessRecord. validateReceipt then deletes a record once the server returns code 1,
 * and on any other result it raises the record's try count instead. The singleton itself holds no
 * state; all persistence goes through DBManagerOperation.
 */
package com.xiaomi.mgp.sdk.manager;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDataManager {
    private static PayDataManager mInstance;

    /**
     * Despite the name, nothing is deleted here; the record stays in the database and only its try
     * count is raised.
     */
    private void autoRemovePaySuccessRecord(final String orderId) {
        // 增加重试次数
        DBManagerOperation.updatePaySuccessRecordTryCount(orderId);
    }

    /**
     * Lazily created singleton using double-checked locking on the class object.
     */
    public static PayDataManager getInstance() {
        if (mInstance == null) {
            synchronized (PayDataManager.class) {
                if (mInstance == null) {
                    mInstance = new PayDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * auto send validate pay success receipt to server
     */
    public void autoSendPaySuccessRecord() {
        for (Map<String, String> map : DBManagerOperation.queryAllSendPaySuccessRecord()) {
            final String channelId = map.get("channel_id");
            final String postJsonStr = map.get("post_json");
            final String orderId = map.get("order_id");

            try {
                validateReceipt(Integer.parseInt(channelId),
                        new JSONObject(postJsonStr),
                        new OnValidateReceiptListener() {
                            @Override
                            public void onValidateReceiptFinished(int channelId, int resultCode, String message) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void createOrder(final int channelId, MiGameOrder order, final OnCreateOrderListener listener) {
        // userId falls back to 0 when no login has been saved in preferences.
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);

        final JSONObject postBody = new JSONObject();
        JSONObject extension = new JSONObject();
        try {
            postBody.put("appid", appId);
            postBody.put("channelId", channelId);
            postBody.put("userId", userId);
            postBody.put("productId", order.getProductId());
            postBody.put("productName", order.getProductName());
            postBody.put("productDesc", order.getProductDesc());
            postBody.put("money", order.getMoney());
            postBody.put("currencyType", order.getCurrencyType());
            postBody.put("cpOrderId", order.getCpOrderId());
            postBody.put("cpTransparent", order.getCpTransparent());

            postBody.put("timestamp", StampUtils.timestamp());
            postBody.put("nonce", StampUtils.randstamp(UrlPath.getInstance().createOrder()));
            // extension is always sent as an empty object.
            postBody.put("extension", extension);
        } catch (JSONException e) {
            // If any put fails, the body is still signed and posted with whichever fields were
            // added before the failure.
            e.printStackTrace();
        }

        SignUtils.encStr(postBody);
        HttpSender.sendSynPost(UrlPath.getInstance().createOrder(), postBody, new HttpListener() {
            @Override
            public void onFailed(int responseCode, String message) {
                // The failure callback takes the response code first and the channel id second,
                // the reverse of how onCreateOrderSuccess starts.
                listener.onCreateOrderFailed(responseCode, channelId, message);
            }

            @Override
            public void onSuccess(int code, JSONObject jsonObject, String message) {
                listener.onCreateOrderSuccess(channelId, jsonObject, message);
            }
        });
    }

    public void deleteOrderRecord(final String orderId) {
        DBManagerOperation.deleteOrderRecord(orderId);
    }

    public void deletePaySuccessRecordByOrderid(final String orderId) {
        DBManagerOperation.deletePaySuccessRecordByOrderid(orderId);
    }

    /**
     * query order from migame server
     *
     * @param channelId
     * @param orderId
     * @param listener
     */
    public void queryOrder(final int channelId, final String orderId, final OnQueryOrderListener listener) {
        // A tracking event is sent before the request, and each outcome below sends a second event
        // carrying the same order and channel ids.
        Analytics.track(BeanFactory.createOrder("165.64.3.1.2504", -9999, -9999, orderId, channelId));
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);

        JSONObject postBody = new JSONObject();
        try {
            postBody.put("appid", appId);
            postBody.put("userId", userId);
            postBody.put("orderId", orderId);
            postBody.put("channelId", channelId);

            postBody.put("timestamp", StampUtils.timestamp());
            postBody.put("nonce", StampUtils.randstamp(UrlPath.getInstance().queryOrder()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(postBody);
        HttpSender.sendSynPost(UrlPath.getInstance().queryOrder(), postBody, new HttpListener() {

            @Override
            public void onFailed(int responseCode, String message) {
                // The listener is optional here, unlike in the other requests of this class.
                if (listener != null)
                    listener.onQueryOrderFinished(channelId, 510055, orderId, "[failed]");
                Analytics.track(BeanFactory.createOrder("165.64.3.1.2505", 1, 510055, orderId, channelId));
            }

            /**
             * state 为 3 表示成功
             */
            @Override
            public void onSuccess(int code, JSONObject jsonObject, String message) {
                // Missing fields read as 0 or an empty string, so a response without state falls
                // into the unknown branch.
                int state = jsonObject.optInt("state");
                int responseChannelId = jsonObject.optInt("channelId");
                String responseOrderId = jsonObject.optString("orderId");
                if (state == 3) {
                    if (listener != null)
                        listener.onQueryOrderFinished(responseChannelId, 510054, responseOrderId, "[success]");
                    Analytics.track(BeanFactory.createOrder("165.64.3.1.2505", 0, 510054, orderId, channelId));
                } else {
                    if (listener != null)
                        listener.onQueryOrderFinished(responseChannelId, 510056, responseOrderId, "[unknown]");
                    // The raw state is tracked as the result; for example state 1 reaches the
                    // listener as 510056 and reaches tracking with a result of 1.
                    Analytics.track(BeanFactory.createOrder("165.64.3.1.2505", 2, state, orderId, channelId));
                }
            }
        });
    }

    public void recordPaySuccess(final String orderId,
                                 final int channelId, final JSONObject postBodyJson) {
        DBManagerOperation.recordPaySuccess(orderId, channelId, postBodyJson);
    }

    public void saveOrderCreated(final String orderId, final int channelId) {
        DBManagerOperation.saveOrderCreated(orderId, channelId);
    }

    /**
     * update order state.
     *
     * @param state
     */
    public void updateOrderRecord(final String orderId, int state) {
        DBManagerOperation.updateOrderRecord(orderId, state);
    }

    /**
     * validate receipt to server
     *
     * @param channelId
     * @param receiptJson
     * @param listener
     */
    public void validateReceipt(final int channelId, final JSONObject receiptJson,
                                final OnValidateReceiptListener listener) {
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");

        try {
            // Copying through toString lets the added fields and the signing change only the copy,
            // never the caller's receiptJson.
            JSONObject postBody = new JSONObject(receiptJson.toString());
            postBody.put("appid", appId);
            postBody.put("channelId", channelId);

            postBody.put("timestamp", StampUtils.timestamp());
            postBody.put("nonce", StampUtils.randstamp(UrlPath.getInstance().validateReceipt()));

            SignUtils.encStr(postBody);

            String orderId = null;
            try {
                // The order id comes from the original receipt; if it is missing, null is passed
                // to the record update below.
                orderId = receiptJson.getString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String finalOrderId = orderId;

            HttpSender.sendSynPost(UrlPath.getInstance().validateReceipt(), postBody, new HttpListener() {
                @Override
                public void onSuccess(int code, JSONObject jsonObject, String message) {
                    Log.d("MiGameSDK", "PayDataManager - validateReceipt -->" + jsonObject);
                    try {
                        // Only code 1 deletes the stored record; any other success code leaves it
                        // in place with a higher try count, so it is sent again on the next
                        // replay.
                        if (code == 1) {
                            PayDataManager.getInstance().deletePaySuccessRecordByOrderid(finalOrderId);
                        } else {
                            PayDataManager.getInstance().autoRemovePaySuccessRecord(finalOrderId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 510057 is reported for every success response, even when the code was not 1
                    // and the record was kept.
                    listener.onValidateReceiptFinished(channelId, 510057, "validate receipt success");
                }

                @Override
                public void onFailed(int code, String message) {
                    try {
                        // A failed request always keeps the record for the next replay, raising
                        // its try count.
                        PayDataManager.getInstance().autoRemovePaySuccessRecord(finalOrderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String msg;
                    // Codes 2008, 2009 and 2010 get the localized refresh-token-expired text, the
                    // same set that UserDataManager.refreshToken maps to 510017; for example code
                    // 2009 gives that text along with 510058.
                    if (code == 2008 || code == 2009 || code == 2010) {
                        msg = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    } else {
                        msg = "validate receipt failed";
                    }
                    listener.onValidateReceiptFinished(channelId, 510058, msg);
                }
            });
        } catch (JSONException e) {
            // A receipt that cannot be copied or extended ends here without a request, and the
            // listener is never called.
            e.printStackTrace();
        }
    }

    public interface OnCreateOrderListener {
        void onCreateOrderSuccess(int channelId, JSONObject jsonObject, String message);

        void onCreateOrderFailed(int responseCode, int channelId, String message);
    }

    public interface OnQueryOrderListener {
        void onQueryOrderFinished(int channelId, int resultCode, String orderId, String message);
    }

    public interface OnValidateReceiptListener {
        void onValidateReceiptFinished(int channelId, int resultCode, String message);
    }
}
