/*
 * Standalone interface, not extending IPay, with one call to list owned purchases.
 */
package com.peldadex.sdk.protocol;

/**
 * 支持查询已购商品的支付插件
 */
public interface IPay2 {
    void ownedPurchases();
}
