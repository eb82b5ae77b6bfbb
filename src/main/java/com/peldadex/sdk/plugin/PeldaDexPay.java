/*
 * Routes game purchase requests to a channel payment plugin loaded by init, or to SimpleDefaultPay
 * when the factory returns none. When the SDK reports isGetOrder, pay and payCustom first fetch an
 * order from the server on a GetOrderTask, whose onPostExecute writes the returned order ID and
 * extensions onto the PayParams before handing them to the plugin; otherwise the plugin is called
 * directly. For single-player games each fetched order is appended to a JSON array in local
 * storage under one key, which checkFailedOrders replays through IAdditionalPay and removeOrder
 * prunes. init must run first, since payPlugin starts null.
 */
package com.peldadex.sdk.plugin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.IAdditionalPay;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.SDKTools;
import com.peldadex.sdk.PeldaDexProxy;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.additional.GameProductUitl;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.UOrder;
import com.peldadex.sdk.protocol.IPay;
import com.peldadex.sdk.protocol.IPay2;
import com.peldadex.sdk.utils.ResourceHelper;
import com.peldadex.sdk.utils.StoreUtils;
import com.peldadex.sdk.utils.XmToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeldaDexPay {

    private static PeldaDexPay instance = null;
    /**
     * Set by init and stays null before it, so until then pay and payCustom do nothing and
     * isSupport returns false.
     */
    private IPay payPlugin;

    /**
     * Local storage key for a JSON array of pending single-game orders, each an object with
     * orderId, productId, productName and extension; storeOrder, checkFailedOrders and removeOrder
     * all read and rewrite this one value.
     */
    private static final String PAY_STORE_KEY = "xmgamepaystorekey";

    /**
     * 当前的支付参数
     * <p>
     * null表示没有进行支付逻辑或者已经支付结束
     */
    private PayParams currPayParams = null;

    private PeldaDexPay() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static PeldaDexPay getInstance() {
        if (instance == null) {
            instance = new PeldaDexPay();
        }
        return instance;
    }

    /**
     * 单机游戏pay交易：需要存储到本地，用于之后的漏单处理
     *
     * @param params 支付的参数
     */
    private void storeOrder(PayParams params) {
        Log.d("PeldaDexSDK", "begin store order:");
        // An absent or empty stored value is treated as an empty array, so the first stored order
        // starts a fresh list.
        String orderStores = StoreUtils.getString(PeldaDexSDK
                .getInstance().getContext(), PAY_STORE_KEY);
        if (TextUtils.isEmpty(orderStores)) {
            orderStores = "[]";
        }
        // A null params leaves storage untouched.
        if (params != null) {
            try {
                Log.d("PeldaDexSDK", "store order pay data info:");
                JSONObject storeData = new JSONObject();
                storeData.put("orderId", params.getOrderID());
                storeData.put("productId", params.getProductId());
                storeData.put("productName", params.getProductName());
                storeData.put("extension", params.getExtension());
                // Read-modify-write of the whole array: an order ID already present is appended
                // again as a second entry, not replaced.
                JSONArray aryData = new JSONArray(orderStores);
                aryData.put(storeData);
                StoreUtils.putString(
                        PeldaDexSDK.getInstance().getContext(), PAY_STORE_KEY,
                        aryData.toString());
                Log.d("PeldaDexSDK", "store order success." + storeData.toString());
            } catch (JSONException e) {
                // If the stored JSON cannot be parsed, the new order is not saved and the error is
                // only logged.
                e.printStackTrace();
            }
        }
    }

    // 检查漏单：对本地存储的订单逐个进行补单
    public void checkFailedOrders() {
        Log.d("PeldaDexSDK", "begin check orders pay.");
        // Nothing happens when storage is empty. Entries are not removed here; they leave storage
        // only through removeOrder.
        String orderStores = StoreUtils.getString(PeldaDexSDK
                .getInstance().getContext(), PAY_STORE_KEY);
        if (!TextUtils.isEmpty(orderStores)) {
            // Replay needs a plugin implementing IAdditionalPay; otherwise, including before init
            // when payPlugin is null, only an error is logged.
            if (payPlugin instanceof IAdditionalPay) {
                try {
                    JSONArray aryData = new JSONArray(orderStores);
                    for (int i = 0; i < aryData.length(); i++) {
                        JSONObject singleObj = aryData.getJSONObject(i);
                        // The null fallback makes a missing orderId yield null, which
                        // TextUtils.isEmpty treats as empty, so such entries are skipped.
                        String orderID = singleObj.optString("orderId", null);
                        if (!TextUtils.isEmpty(orderID)) {
                            Log.d("PeldaDexSDK", "begin handle pay. orderID:"
                                    + orderID);
                            // Each entry has its own try so one failing replay does not stop the
                            // rest; the outer try covers parsing the stored array.
                            try {
                                // Only the four stored fields are restored; price, role and server
                                // fields are not carried into the replay.
                                PayParams payParams = new PayParams();
                                payParams.setOrderID(orderID);
                                payParams.setProductId(singleObj.optString("productId"));
                                payParams.setProductName(singleObj.optString("productName"));
                                payParams.setExtension(singleObj.optString("extension"));
                                ((IAdditionalPay) payPlugin).checkFailedOrder(payParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                Log.e("PeldaDexSDK",
                        "IPay error. single pay channel must implement IAdditionalPay interface.");
            }
        }
    }

    /**
     * 可选择实现，获取商品详情
     *
     * @param productIDs List<String>
     */
    public void fetchProducts(List<String> productIDs) {
        // Uses the channel plugin only when it reports support for fetchProducts; otherwise,
        // including before init, GameProductUitl loads the list.
        if (payPlugin != null && payPlugin.isSupportMethod("fetchProducts")) {
            Log.i("PeldaDexSDK", "fetchProducts use channel method");
            payPlugin.fetchProducts(productIDs);
        } else {
            Log.i("PeldaDexSDK", "fetchProducts use u8 method");
            GameProductUitl.getInstance().load(productIDs);
        }
    }

    /**
     * 获取当前的PayParams
     * <p>
     * 为null时表示当前没有进行支付过程或已经结束
     */
    public PayParams getCurrPayParams() {
        return this.currPayParams;
    }

    public void init() {
        // A null factory result is replaced with SimpleDefaultPay, so after init payPlugin is
        // never null.
        payPlugin = (IPay) PluginFactory.getInstance()
                .initPlugin(2);
        // 如果未实现支付接口，就走一个简单的默认的
        if (payPlugin == null) {
            payPlugin = new SimpleDefaultPay();
        }
    }

    public boolean isSupport(String methodName) {
        // Returns false before init; afterwards it is the plugin's own answer for the method name.
        boolean isSupport = false;
        if (payPlugin != null) {
            isSupport = payPlugin.isSupportMethod(methodName);
            return isSupport;
        }
        return isSupport;
    }

    // 线下接口，恢复订单
    public void ownedPurchases() {
        Log.d("PeldaDexSDK", "begin ownedPurchases.");
        // Only plugins implementing IPay2 can restore purchases; exceptions thrown by the plugin
        // are caught and logged so they do not reach the caller.
        if (payPlugin instanceof IPay2) {
            try {
                ((IPay2) payPlugin).ownedPurchases();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("PeldaDexSDK",
                    "IPay error. single pay channel must implement IPay2 interface.");
        }
    }

    /**
     * 支付
     */
    public void pay(PayParams params) {
        // Does nothing before init. Records params as the current payment so getCurrPayParams
        // returns it while the flow runs.
        if (payPlugin != null) {
            this.currPayParams = params;
            Log.d("PeldaDexSDK", "****PayParams Print Begin****");
            // params is dereferenced for logging, so a null argument throws here.
            Log.d("PeldaDexSDK", "productId=" + params.getProductId());
            Log.d("PeldaDexSDK", "productName=" + params.getProductName());
            Log.d("PeldaDexSDK", "productDesc=" + params.getProductDesc());
            Log.d("PeldaDexSDK", "buyNum=" + params.getBuyNum());
            Log.d("PeldaDexSDK", "price=" + params.getPrice());
            Log.d("PeldaDexSDK", "currency=" + params.getCurrencyType());
            Log.d("PeldaDexSDK", "coinNum=" + params.getCoinNum());
            Log.d("PeldaDexSDK", "serverId=" + params.getServerId());
            Log.d("PeldaDexSDK", "serverName=" + params.getServerName());
            Log.d("PeldaDexSDK", "roleId=" + params.getRoleId());
            Log.d("PeldaDexSDK", "roleName=" + params.getRoleName());
            Log.d("PeldaDexSDK", "roleLevel=" + params.getRoleLevel());
            Log.d("PeldaDexSDK", "vip=" + params.getVip());
            Log.d("PeldaDexSDK", "orderID=" + params.getOrderID());
            Log.d("PeldaDexSDK", "extension=" + params.getExtension());
            Log.d("PeldaDexSDK", "gameOrderId=" + params.getGameOrderId());
            Log.d("PeldaDexSDK", "currencyType=" + params.getCurrencyType());
            Log.d("PeldaDexSDK", "****PayParams Print End****");
            // With server order fetching on, the plugin is called later from
            // GetOrderTask.onPostExecute with the server order ID filled in; otherwise the
            // caller's params go straight to the plugin after an order event carrying the caller's
            // order ID.
            if (PeldaDexSDK.getInstance().isGetOrder()) {
                startOrderTask(params, null);
            } else {
                Analytics.track(BeanFactory.createOrder("165.64.2.1.2499", 0, params.getOrderID()));
                payPlugin.pay(params);
            }
        }
    }

    /**
     * 自定义支付
     * 通过customStr自定义和渠道的交互命令
     */
    public void payCustom(PayParams params, String customStr) {
        // Same flow as pay, with customStr carried through to the channel.
        if (payPlugin != null) {
            this.currPayParams = params;
            Log.d("PeldaDexSDK", "****PayParams Print Begin****");
            Log.d("PeldaDexSDK", "productId=" + params.getProductId());
            Log.d("PeldaDexSDK", "productName=" + params.getProductName());
            Log.d("PeldaDexSDK", "productDesc=" + params.getProductDesc());
            Log.d("PeldaDexSDK", "buyNum=" + params.getBuyNum());
            Log.d("PeldaDexSDK", "price=" + params.getPrice());
            Log.d("PeldaDexSDK", "currency=" + params.getCurrencyType());
            Log.d("PeldaDexSDK", "coinNum=" + params.getCoinNum());
            Log.d("PeldaDexSDK", "serverId=" + params.getServerId());
            Log.d("PeldaDexSDK", "serverName=" + params.getServerName());
            Log.d("PeldaDexSDK", "roleId=" + params.getRoleId());
            Log.d("PeldaDexSDK", "roleName=" + params.getRoleName());
            Log.d("PeldaDexSDK", "roleLevel=" + params.getRoleLevel());
            Log.d("PeldaDexSDK", "vip=" + params.getVip());
            Log.d("PeldaDexSDK", "orderID=" + params.getOrderID());
            Log.d("PeldaDexSDK", "extension=" + params.getExtension());
            Log.d("PeldaDexSDK", "gameOrderId=" + params.getGameOrderId());
            Log.d("PeldaDexSDK", "currencyType=" + params.getCurrencyType());
            Log.d("PeldaDexSDK", "****PayParams Print End****");
            if (PeldaDexSDK.getInstance().isGetOrder()) {
                // customStr travels into the task, where payCustom is used only if the plugin
                // reports support for it, else plain pay.
                startOrderTask(params, customStr);
            } else {
                Analytics.track(BeanFactory.createOrder("165.64.2.1.2499", 0, params.getOrderID()));
                // The direct path calls payCustom without asking isSupportMethod first, unlike the
                // task path.
                payPlugin.payCustom(params, customStr);
            }
        }
    }

    //移除订单
    public PayParams removeOrder(String orderID) {
        Log.d("PeldaDexSDK", "begin to remove order from store." + orderID);
        // Returns null when orderID is empty, when no stored entry matches, or when the stored
        // JSON cannot be parsed.
        PayParams payParams = null;
        if (!TextUtils.isEmpty(orderID)) {
            String orderStores = StoreUtils.getString(PeldaDexSDK
                    .getInstance().getContext(), PAY_STORE_KEY);
            if (TextUtils.isEmpty(orderStores)) {
                orderStores = "[]";
            }
            try {
                JSONArray aryData = new JSONArray(orderStores);
                // Builds a filtered copy instead of removing in place; every entry whose orderId
                // differs is kept.
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < aryData.length(); i++) {
                    JSONObject singleObj = aryData.getJSONObject(i);
                    String savedOrderID = singleObj.optString("orderId", "");
                    // All entries with this ID are dropped and the returned PayParams comes from
                    // the last match; for example, stored [A, B, A] with orderID A leaves [B].
                    if (!orderID.equals(savedOrderID)) {
                        newArray.put(singleObj);
                    } else {
                        Log.d("PeldaDexSDK", "remove order from store:" + orderID);
                        payParams = new PayParams();
                        payParams.setOrderID(orderID);
                        payParams.setProductId(singleObj.optString("productId"));
                        payParams.setProductName(singleObj.optString("productName"));
                        payParams.setExtension(singleObj.optString("extension"));
                    }
                }
                // Written back even when nothing matched, so a missing key ends up stored as an
                // empty array.
                StoreUtils.putString(
                        PeldaDexSDK.getInstance().getContext(), PAY_STORE_KEY,
                        newArray.toString());
                Log.d("PeldaDexSDK", "remove order success." + orderID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return payParams;
    }

    private void startOrderTask(PayParams info, String customStr) {
        GetOrderTask task = new GetOrderTask(info, customStr);
        // From API level 11 AsyncTask.execute runs tasks one at a time, so executeOnExecutor with
        // the thread pool lets this request run alongside other AsyncTasks; older levels fall back
        // to execute.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 11) {

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            task.execute();
        }
        // Tracked right after the task starts, before the order request finishes.
        Analytics.track(BeanFactory.createOrder("165.64.2.1.2497"));
    }

    /**
     * 设置当前的PayParams
     */
    public void setCurrPayParams(PayParams params) {
        // Lets other code replace the current payment or clear it with null; pay and payCustom
        // only ever set it.
        this.currPayParams = params;
    }

    /**
     * Fetches a server order off the main thread and shows a progress tip from onPreExecute until
     * onPostExecute, which then starts the channel payment or reports failure with a toast.
     */
    class GetOrderTask extends AsyncTask<Void, Void, UOrder> {

        private PayParams data;
        /**
         * customStr from payCustom, or null from pay; when non-null it selects payCustom if the
         * plugin supports it.
         */
        private String cmd;
        /**
         * Created in onPreExecute and hidden at the start of onPostExecute on both success and
         * failure.
         */
        private ProgressDialog processTip;

        public GetOrderTask(PayParams data, String cmd) {
            super();
            this.data = data;
            this.cmd = cmd;
        }

        @Override
        protected UOrder doInBackground(Void... params) {
            Log.d("PeldaDexSDK", "begin to get order id from xmgameserver...");
            // Runs on a worker thread; a null result is treated as a failed request in
            // onPostExecute.
            UOrder order = PeldaDexProxy.getOrder(data);
            return order;
        }

        protected void onPostExecute(UOrder order) {
            Log.d("PeldaDexSDK", "get order id finished, hideProgressTip and check");
            SDKTools.hideProgressTip(processTip);
            if (order != null) {
                int state = order.getState();
                // State 1 is the only success path. The PayParams object given to pay is updated
                // in place, so currPayParams also sees the server order ID.
                if (state == 1) {
                    // Two events surround the payment: this one with the new order ID before
                    // storing and paying, and another after the plugin call returns.
                    Analytics.track(BeanFactory.createOrder("165.64.2.1.2498", 0, order.getOrder()));
                    data.setOrderID(order.getOrder());
                    data.setExtension(order.getExtension());
                    data.setChannelSDKExtension(order.getChannelSDKExtension());
                    // 仅单机游戏存储订单
                    if (PeldaDexSDK.getInstance().isSingleGame()) {
                        // Stored before the plugin is called, so the order is already on record if
                        // payment never reports back.
                        storeOrder(data);
                    }
                    if (cmd != null && payPlugin.isSupportMethod("payCustom")) {
                        payPlugin.payCustom(data, cmd);
                    } else {
                        payPlugin.pay(data);
                    }
                    Analytics.track(BeanFactory.createOrder("165.64.2.1.2499", 0, order.getOrder()));
                } else {
                    Analytics.track(BeanFactory.createOrder("165.64.2.1.2498", 1, ""));
                    // State 9 also resets XmToken before the toast. On any state other than 1 the
                    // payment is not started and currPayParams keeps the params.
                    if (state == 9) {
                        XmToken.reset();
                    }
                    Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper
                                    .getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_get_order_failed")
                            , Toast.LENGTH_SHORT).show();
                }

            } else {
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("errCode", "get order from xmgameserver failed.");
                Log.e("PeldaDexSDK", "get order from xmgameserver failed.");
                Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper
                                .getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_get_order_failed")
                        , Toast.LENGTH_SHORT).show();
                Analytics.track(BeanFactory.createOrder("165.64.2.1.2498", 1, ""));
            }
        }

        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, showing the localized
            // starting-payment text.
            String tip = ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_start_paying");
            processTip = SDKTools.showProgressTip(
                    PeldaDexSDK.getInstance().getContext(), tip);
        }

    }
}
