/*
 * Immutable holder whose getter returns the waresid given at construction.
 */
package com.peldadex.sdk.mi;

/**
 * xiaomi_pay.xml中的一个商品：游戏商品id对应小米的计费点waresid
 */
public class GoodInfo {

    private final String waresid;

    public GoodInfo(String productID, String waresid) {
        this.waresid = waresid;
    }

    public String getWaresid() {
        return waresid;
    }
}
