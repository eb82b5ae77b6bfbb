/*
 * Order value that the SDK fills through setters with order id, product id, name and extension,
 * then hands to the game's onRechargeCallback through PeldaDexSDK.onRechargeResult.
 */
package com.peldadex.sdk;

/**
 * 充值页面或单机支付返回给游戏的订单
 */
public class PeldaDexOrder {

    private String orderID;
    private String productID;
    private String productName;
    private String extension;

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
