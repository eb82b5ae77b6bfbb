/*
 * Plugin hook that receives a locally stored PayParams so that a standalone-game order can be
 * checked again and delivered.
 */
package com.peldadex.sdk;

/**
 * 单机渠道的支付插件实现它，用于对本地存储的订单补单
 */
public interface IAdditionalPay {
    void checkFailedOrder(PayParams params);
}
