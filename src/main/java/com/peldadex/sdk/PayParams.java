/*
 * Mutable holder for one purchase. The game fills in product, price, quantity and role/server
 * fields, and after server ordering the order id and channel extension are written back.
 * EventUtils.onPurchaseEvent reads productId, buyNum, currencyType, price and orderID from it to
 * build the purchase report. No field is validated, and each starts as null or zero until it is
 * set.
 */
package com.peldadex.sdk;

/**
 * 支付参数：游戏填写商品和角色信息，服务器下单后补上订单号和扩展数据
 */
public class PayParams {

    /** 订单号（服务器下单后为服务器订单号） */
    private String orderID;
    /** 商品id */
    private String productId;
    /** 商品名称 */
    private String productName;
    /** 商品描述 */
    private String productDesc;
    /** 单价 */
    private double price;
    /** 购买数量 */
    private int buyNum;
    /** 当前虚拟币余额 */
    private int coinNum;
    /** 币种 */
    private String currencyType;
    /** 角色id */
    private String roleId;
    /** 角色名称 */
    private String roleName;
    /** 角色等级 */
    private int roleLevel;
    /** 服务器id */
    private String serverId;
    /** 服务器名称 */
    private String serverName;
    /** vip等级 */
    private String vip;
    /** 扩展数据 */
    private String extension;
    /** 支付回调地址 */
    private String payNotifyUrl;
    /** 游戏内订单号 */
    private String gameOrderId;
    /** 渠道订单号 */
    private String channelOrderID;
    /** 服务器下单返回的渠道扩展数据 */
    private String channelSDKExtension;

    /**
     * Holds whatever the game set until server ordering replaces it. This is the id that
     * EventUtils reports as the purchase order.
     */
    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * Unit price as a double. The purchase report casts it to int, so 12.5 is sent as 12.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Sent unchanged as the content number of the purchase report.
     */
    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    /**
     * Passed unchanged as the currency of the purchase report.
     */
    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Role level is an int here, while UserExtraData keeps it as a String.
     */
    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Server id is a String here, while UserExtraData keeps it as an int.
     */
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * VIP level is kept as text, not as a number.
     */
    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * The game's own extension data, kept apart from channelSDKExtension, which server ordering
     * supplies.
     */
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    /**
     * The game's own order number, kept apart from orderID so it survives when server ordering
     * overwrites orderID.
     */
    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getChannelOrderID() {
        return channelOrderID;
    }

    public void setChannelSDKExtension(String channelSDKExtension) {
        this.channelSDKExtension = channelSDKExtension;
    }
}
