/*
 * Asks the SDK server for the state of one order, or for the product ids the logged-in user can
 * restore. Both public methods first check for a successful login token on the caller's thread,
 * calling the callback there at once if that fails. Otherwise they post form parameters over HTTP
 * from the SDK thread pool. Each reply becomes either a ReceiptsResult or a list of ids, and the
 * background results reach the callback on the main thread through the one shared Handler.
 */
package com.peldadex.sdk.utils.extra;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseHelper {

    /**
     * Both paths are appended to the base URL from PathConstants.
     */
    private static final String Q_ORDER_PATH = "/pay/queryOrder_v3";
    private static final String Q_RESTORE_PATH = "/pay/restorePurchase_v3";

    /**
     * Bound to the main Looper, so every Runnable posted here runs on the UI thread, whichever
     * pool thread posts it.
     */
    private static final Handler mHander = new Handler(Looper.getMainLooper());

    /**
     * 查询订单支付信息
     * @param orderId   订单Id
     * @param cpOrderId 我方订单Id 即支付时传入订单Id
     * @param callback  回调
     */
    public static void queryOrder(final String orderId, final String cpOrderId, final OnQueryCallback callback) {

        // This check and the next one call the callback directly on the calling thread, before any
        // work is queued.
        final UToken uToken = PeldaDexSDK.getInstance().getUToken();
        if(uToken == null || !uToken.isSuc()) {
            Log.e("PeldaDexSDK" ,"please login first before query order");
            callback.onQueryOrderCompleted(false , null);
            return;
        }

        if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(cpOrderId)) {
            Log.e("PeldaDexSDK" , "orderId or cpOrderId can not be null");
            callback.onQueryOrderCompleted(false , null);
            return;
        }
        // The URL, app id and user id are captured now, so the background task uses the values
        // current at the time of the call.
        final String targetUrl = PathConstants.getInstance().getBaseUrl() + Q_ORDER_PATH;
        final long appId = PeldaDexSDK.getInstance().getAppID();
        final String userId = uToken.getUserID();

        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("appID", "" + appId);
                params.put("userID", userId);
                params.put("orderId", orderId);
                params.put("gameOrderId", cpOrderId);
                // A blocking HTTP call, kept off the main thread by the pool. A null reply is
                // reported as failure with no result object.
                JSONObject result = PeldaDexHttpUtils.sendV3Post(targetUrl, params);
                if (result == null) {
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onQueryOrderCompleted(false, null);
                        }
                    });
                    return;
                }

                Log.e("PeldaDexSDK" ,"queryOrder result ->" + result.toString());

                // optInt and optLong give 0 for a missing key, so a reply with no state reads as
                // code 0, payment failed, with transTime 0.
                int code = result.optInt("state");
                long completeTime = result.optLong("completeTime");
                ReceiptsResult receiptResult = new ReceiptsResult(orderId , cpOrderId);
                receiptResult.setCode(code);
                receiptResult.setTransTime(completeTime);
                // Only codes 2 (paid) and 3 (delivered) count as success. Any code outside 0 to 7
                // takes the default branch, but its raw value stays in code. For example, state 3
                // gives isSuc true, code 3 and the delivered description.
                switch (code) {
                    case 0:
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("订单支付失败");
                        break;
                    case 1:
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("订单支付中");
                        break;
                    case 2:
                        receiptResult.setSuc(true);
                        receiptResult.setDesc("订单支付成功");
                        break;
                    case 3:
                        receiptResult.setSuc(true);
                        receiptResult.setDesc("订单发货成功");
                        break;
                    case 4:
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("退订中");
                        break;
                    case 5:
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("退订完成");
                        break;
                    case 6:
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("订单异常");
                        break;
                    case 7:
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("发货失败");
                        break;
                    default:
                        receiptResult.setSuc(false);
                        receiptResult.setDesc("未知状态,请联系客服");
                        break;
                }
                Log.e("PeldaDexSDK" , "query receiptResult->" + receiptResult.toString());
                // Delivered through setResult, which posts to the main thread.
                setResult(receiptResult , callback);
            }
        });
    }

    /**
     * 查询订阅信息
     * @param callback 回调
     */
    public static void querySubscribeProducts(final OnSubscribesQueryCallback callback) {
        Log.i("PeldaDexSDK" ,"restorePurchase start...");

        final UToken uToken = PeldaDexSDK.getInstance().getUToken();
        if(uToken == null || !uToken.isSuc()) {
            Log.e("PeldaDexSDK" ,"please login first before restore purchases");
            callback.onResult(false , new ArrayList<String>());
            return;
        }

        // As in queryOrder, the request values are captured before the task is queued.
        final String targetUrl = PathConstants.getInstance().getBaseUrl() + Q_RESTORE_PATH;
        final long appId = PeldaDexSDK.getInstance().getAppID();
        final String userId = uToken.getUserID();

        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("appID", "" + appId);
                params.put("userID", userId);
                JSONObject result = PeldaDexHttpUtils.sendV3Post(targetUrl, params);
                if (result == null) {
                    // A null reply and a missing or empty productIdList both report false with an
                    // empty list.
                    setResult(false , new ArrayList<String>() , callback);
                    return;
                }

                Log.i("PeldaDexSDK" ,"restorePurchase result ->" + result.toString());
                // optJSONArray yields null when the key is missing or does not hold an array.
                JSONArray productJSONArr = result.optJSONArray("productIdList");
                if(productJSONArr != null && productJSONArr.length() > 0) {
                    ArrayList<String> productList = new ArrayList<>();
                    for (int i = 0 ; i < productJSONArr.length() ; i++) {
                        // Ids are copied in the order the server sent them.
                        productList.add(productJSONArr.optString(i));
                    }
                    setResult(true , productList , callback);
                } else {
                    setResult(false , new ArrayList<String>() , callback);
                }
            }
        });
    }

    /**
     * The result is read only inside the posted Runnable, on the main thread. The success flag
     * given to the callback comes from result.isSuc().
     */
    private static  void setResult(final ReceiptsResult result, final OnQueryCallback callback) {
        Log.e("PeldaDexSDK", "queryOrder setResult -> " + result.toString());
        mHander.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is skipped here instead of throwing.
                if(callback != null) {
                    callback.onQueryOrderCompleted(result.isSuc() , result);
                }
            }
        });
    }

    /**
     * Overload for the restore query. The list passed in is the same object later handed to the
     * callback.
     */
    private static void setResult(final boolean result,
                                  final ArrayList<String> list,
                                  final OnSubscribesQueryCallback callback) {
        Log.i("PeldaDexSDK" ,"restorePurchase setResult -> " + list);
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onResult(result , list);
                }
            }
        });
    }
}
