/*
 * Delivers one result code together with the product map for that query.
 */
package com.peldadex.sdk.utils.product;

import com.peldadex.sdk.PeldaDexProduct;

import java.util.Map;

/**
 * 商品信息查询结果：52011成功，520012失败
 */
public interface OnFetchProductCallback {
    void fetchProductResult(int code, Map<String, PeldaDexProduct> products);
}
