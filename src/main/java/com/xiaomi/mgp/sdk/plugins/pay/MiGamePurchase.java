package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * 支付插件的购买凭据
 */
public class MiGamePurchase {
}
