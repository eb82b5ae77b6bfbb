/*
 * Fetches product details from the server on a background thread and hands them to a callback on
 * the main thread. fetchProducts stores the callback and submits loadProductList to the SDK thread
 * pool. That method joins the requested ids into a comma list, builds a query URL with the app id,
 * runs the Connection and parses state, data and list into a map keyed by product id. setResult
 * then posts either the map or null, with a matching result code, to the main thread.
 */
package com.peldadex.sdk.utils.product;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XMProductHelper {

    private static final String TAG = "XMProductHelper";

    /**
     * Single shared instance, created lazily by getInstance under a class lock with a second null
     * check.
     */
    private static XMProductHelper sInstance;

    /**
     * Shared by all fetches: each fetchProducts call replaces it, and setResult reads it only when
     * the posted Runnable runs, so an earlier fetch's result goes to whichever callback was stored
     * last.
     */
    private OnFetchProductCallback mCallback;


    private XMProductHelper() {
        if (PeldaDexSDK.getInstance().getContext() == null) {
        }

    }
    public static XMProductHelper getInstance() {
        if (sInstance == null) {
            synchronized (XMProductHelper.class) {
                if (sInstance == null) {
                    sInstance = new XMProductHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Joins ids with commas, so ["a", "b"] becomes "a,b"; a null or empty list yields "" and the
     * productIds parameter is then left out of the URL.
     */
    private String getStringList(List<String> productList) {
        String result = "";
        try {
            if (productList != null && productList.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (String p : productList) {
                    sb.append(p).append(",");
                }
                // Removes the trailing comma; the length check leaves a lone "," in place, as for
                // a list holding only an empty string.
                if (sb.length() > 1) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                result = sb.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private void loadProductList(List<String> productList) {
        Map<String, PeldaDexProduct> resultMap = null;
        String productsStr = getStringList(productList);
        Log.i(TAG, "getStringList:" + productsStr);

        try {
            String addr = PathConstants.getInstance().getProductList();
            StringBuffer sb = new StringBuffer();
            sb.append(addr + "?");
            sb.append("appID="+ PeldaDexSDK.getInstance().getAppID()+"");
            if(!TextUtils.isEmpty(productsStr)){
                // The joined ids are URL-encoded, so the commas travel as %2C inside one query
                // value.
                sb.append("&productIds="+URLEncoder.encode(productsStr, "UTF-8"));
            }

            Connection conn = new Connection(sb.toString());
            Log.i(TAG, "loadProductList request url: " + sb.toString());
            RequestResult result = conn.execute();

            // A null result or a non-OK status skips parsing and leaves resultMap null, so the
            // callback gets the failure code.
            if (result !=null &&result.getStatus() == NetworkSuccessStatus.OK) {
                String response = result.getContent();
                JSONObject jSon = new JSONObject(response);

                int state = jSon.optInt("state");
                if (state == 1) {
                    JSONObject jsonData = jSon.optJSONObject("data");
                    if (jsonData != null && jsonData.length() > 0) {
                        JSONArray productArray = jsonData.optJSONArray("list");
                        if (productArray != null) {
                            int length = productArray.length();
                            // A present but empty list still yields a non-null empty map, which
                            // setResult reports as success; an id repeated in the list keeps its
                            // last item.
                            resultMap = new HashMap<>(length);
                            for (int i = 0; i < length; i++) {
                                JSONObject item = productArray.optJSONObject(i);
                                PeldaDexProduct product = PeldaDexProduct.fromJson(item);
                                resultMap.put(product.getProductId(), product);
                            }
                        } else {
                            resultMap = null;
                            Log.i(TAG, "loadProductList error: pro list is null");
                        }
                    } else {
                        resultMap = null;
                        Log.i(TAG, "loadProductList error: data is null");
                    }
                } else {
                    resultMap = null;
                    Log.i(TAG, "loadProductList error: state != 1");
                }
            }
            setResult(resultMap);
        } catch (Exception e) {
            e.printStackTrace();
            // Network or parsing exceptions are reported as failure, so the callback is still
            // answered.
            setResult(null);
        }
    }

    private void setResult(final Map<String, PeldaDexProduct> resultMap) {
        final int finalResultCode;
        if (resultMap != null) {
            // Only null versus non-null decides the code: any map, even an empty one, gets 52011,
            // and null gets 520012.
            finalResultCode = 52011;
        } else {
            finalResultCode = 520012;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.fetchProductResult(finalResultCode, resultMap);
                }
            }
        });
    }

    /**
     * Returns at once; the result arrives later through the callback on the main thread, and the
     * catch reports failure for anything loadProductList lets through.
     */
    public void fetchProducts(final List<String> productList, OnFetchProductCallback callback) {
        mCallback = callback;
        PeldaDexUtils.getThreadPool().submit(new Runnable()
        {
            @Override
            public void run() {
                try {
                    loadProductList(productList);
                } catch (Exception e) {
                    e.printStackTrace();
                    setResult(null);
                }
            }
        });
    }
}
