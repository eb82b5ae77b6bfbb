/*
 * Callback for gift-code redemption: onSuccess gets the parsed items and onFailed gets an error
 * code.
 */
package com.peldadex.sdk.additional.listener;

import com.peldadex.sdk.additional.GiftCodeInfo;

import java.util.List;

/**
 * 礼包码兑换结果
 */
public interface PeldaDexGiftCodeListener {
    void onSuccess(List<GiftCodeInfo> products);

    void onFailed(int errcode);
}
