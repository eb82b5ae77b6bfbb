/*
 * Value type for one item granted by a gift code. Only the static parser below builds instances,
 * from the server's product list.
 */
package com.peldadex.sdk.additional;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼包码兑换得到的一项商品
 */
public class GiftCodeInfo {

    private String productId;
    private String productName;
    private int count;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getCount() {
        return count;
    }

    /**
     * 服务器productList的每项 {"productId","productName","count"}；数组为null时返回null
     */
    public static List<GiftCodeInfo> getGiftCodeInfoList(JSONArray array) {
        if (array == null) {
            return null;
        }
        // Entries that are not JSON objects are skipped, so the list can be shorter than the
        // array, and an empty array gives an empty list.
        List<GiftCodeInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            GiftCodeInfo info = new GiftCodeInfo();
            // optString and optInt give an empty string and 0 for a missing key instead of
            // throwing.
            info.productId = item.optString("productId");
            info.productName = item.optString("productName");
            info.count = item.optInt("count");
            list.add(info);
        }
        return list;
    }
}
