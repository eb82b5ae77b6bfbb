package com.xiaomi.mgp.sdk.plugins.pay;

import java.io.Serializable;

/**
 * 商品信息,由支付插件的 queryProducts 给出
 */
public class MiGameProduct implements Serializable {
}
