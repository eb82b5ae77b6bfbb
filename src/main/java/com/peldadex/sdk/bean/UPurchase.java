/*
 * Read-only holder for a purchase's order id and extra channel data, with a toString that prints
 * both, showing null fields as "null".
 */
package com.peldadex.sdk.bean;

/**
 * 一笔购买的结果：订单号和渠道附带的数据
 */
public class UPurchase {

    private String orderId;
    private String extra;

    public String getOrderId() {
        return orderId;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "UPurchase{orderId=" + orderId + ", extra=" + extra + "}";
    }
}
