/*
 * Requests the product list for the app ID and an optional set of product IDs on the SDK thread
 * pool, parses the response's data.list array into PeldaDexProduct objects, and reports them
 * through setResult. load is the entry point; it runs loadProductList off the caller's thread.
 * Failures at the network, state, data or list stage, and any exception, report a null map.
 * setResult passes the map to onFetchProductsResult on the worker thread, with a code that depends
 * only on whether the map is null.
 */
package com.peldadex.sdk.additional;

import android.content.Context;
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

/**
 * Loads product details for a list of product IDs and hands them to
 * PeldaDexSDK.onFetchProductsResult. Each path ends in a setResult call.
 */
public class GameProductUitl {

	private static final String TAG = "GameProductUitl";

	private static GameProductUitl sInstance;

	/**
	 * Double-checked lock so that concurrent first calls still share one instance.
	 */
	public static GameProductUitl getInstance() {
		if (sInstance == null) {
			synchronized (GameProductUitl.class) {
				if (sInstance == null) {
					sInstance = new GameProductUitl();
				}
			}
		}
		return sInstance;
	}

	private GameProductUitl() {
		Context context = PeldaDexSDK.getInstance().getContext();
		if (context == null) {
		}
	}

	/**
	 * Joins the IDs with commas, e.g. ["a","b"] gives "a,b"; a null or empty list gives "".
	 */
	private String getStringList(List<String> productIds) {
		String res = "";
		try {
			if (productIds != null && productIds.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (String item : productIds) {
					sb.append(item);
					sb.append(",");
				}
				// Drops the trailing comma. For ["a"] the buffer is "a," (length 2) and becomes
				// "a"; a single empty ID leaves "," unchanged because its length is 1.
				if (sb.length() > 1) {
					sb.deleteCharAt(sb.length() - 1);
				}
				res = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private void loadProductList(List<String> productIds) {
		String getStringList = getStringList(productIds);
		Log.i(TAG, "getStringList:" + getStringList);
		try {
			// 请求获取商品列表
			String getProductListUrl = PathConstants.getInstance().getProductList();

			StringBuffer url = new StringBuffer();
			url.append(getProductListUrl + "?");
			String params = "appID=" + PeldaDexSDK.getInstance().getAppID() + "";
			url.append(params);

			// The productIds parameter is added only for a non-empty list; URL encoding turns
			// "a,b" into "a%2Cb".
			url.append(productIds != null && !productIds.isEmpty() ? ("&productIds=" + URLEncoder.encode(getStringList, "UTF-8")) : "");
			Connection conn = new Connection(url.toString());
			Log.i(TAG, "loadProductList request url: " + url.toString());
			RequestResult result = conn.execute();

			if (result != null && result.getStatus() == NetworkSuccessStatus.OK) {
				String resultContent = result.getContent();
				JSONObject rs = new JSONObject(resultContent);
				int state = rs.optInt("state");
				// A missing or non-numeric state reads as 0 and is treated as failure.
				if (state != 1) {
					Log.i(TAG, "loadProductList error: state != 1");
					setResult(null);
					return;
				}
				JSONObject data = rs.optJSONObject("data");
				if (data == null || data.length() <= 0) {
					Log.i(TAG, "loadProductList error: data is null");
					setResult(null);
				} else {
					JSONArray list = data.optJSONArray("list");
					if (list == null) {
						Log.i(TAG, "loadProductList error: pro list is null");
						setResult(null);
					} else {
						int length = list.length();
						// Keyed by product ID, so if the list repeats an ID the later entry
						// replaces the earlier one.
						Map<String, PeldaDexProduct> products = new HashMap<String, PeldaDexProduct>(length);
						for (int i = 0; i < length; i++) {
							JSONObject item = list.optJSONObject(i);
							PeldaDexProduct product = PeldaDexProduct.fromJson(item);
							products.put(product.getProductId(), product);
						}
						setResult(products);
					}

				}
			} else {
				setResult(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setResult(null);
		}
	}

	/**
	 * A non-null map, even an empty one, reports 52011; null reports 520012. The call runs on the
	 * pool thread, not the main thread.
	 */
	private void setResult(Map<String, PeldaDexProduct> products) {
		int error = products != null ? 52011 : 520012;
		PeldaDexSDK.getInstance().onFetchProductsResult(error, products);
	}

	/**
	 * Returns immediately; the outer catch still reports a null map if anything escapes
	 * loadProductList.
	 */
	public void load(final List<String> productList) {

		PeldaDexUtils.getThreadPool().submit(new Runnable() {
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
