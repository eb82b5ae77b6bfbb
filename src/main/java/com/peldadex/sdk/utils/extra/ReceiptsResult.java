/*
 * Holds the outcome of one order query. The two order ids are fixed at construction; the status
 * code, success flag, description, completion timestamp and extra data are set afterwards through
 * setters. No setter checks the others, so the caller keeps isSuc, code and desc consistent, as
 * PurchaseHelper.queryOrder does from one switch.
 */
package com.peldadex.sdk.utils.extra;

/**
 * 订单查询信息
 */
public class ReceiptsResult {

    /**
     * 订单是否支付成功
     */
    private boolean isSuc;

    /**
     * 订单支付结果码
     *
     * 0 订单支付失败
     * 1 订单支付中
     * 2 订单支付成功
     * 3 订单发货成功
     * 4 退订中
     * 5 退订完成
     * 6 订单异常
     * 7 发货失败
     */
    private int code;

    /**
     * 订单Id
     */
    private final String orderId;

    /**
     * 游戏订单Id 即支付时传入订单Id
     */
    private final String gameOrderId;

    /**
     * 额外数据信息
     */
    private String extraData;

    /**
     * 订单状态描述
     */
    private String desc;

    /**
     * 支付完成时间戳
     */
    private long transTime;


    /**
     * Only the ids are set here. Until the setters run, code and transTime are 0, isSuc is false,
     * and desc and extraData are null.
     */
    public ReceiptsResult(String orderId, String gameOrderId) {
        this.orderId = orderId;
        this.gameOrderId = gameOrderId;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getTransTime() {
        return transTime;
    }

    public boolean isSuc() {
        return isSuc;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setSuc(boolean suc) {
        isSuc = suc;
    }

    public void setTransTime(long transTime) {
        this.transTime = transTime;
    }

    /**
     * Lists every field. Null strings appear as null inside the quotes because of string
     * concatenation.
     */
    @Override
    public String toString() {
        return "ReceiptsResult{" +
                "isSuc=" + isSuc +
                ", orderId='" + orderId + '\'' +
                ", gameOrderId='" + gameOrderId + '\'' +
                ", extraData='" + extraData + '\'' +
                ", desc='" + desc + '\'' +
                ", transTime=" + transTime +
                ", code=" + code +
                '}';
    }
}
