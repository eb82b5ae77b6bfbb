/*
 * Implements IPay by forwarding pay and payCustom to XMSDK's singleton; payCustom ignores its
 * event. It reports every method except fetchProducts as supported, and fetchProducts does
 * nothing.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.peldadex.sdk.protocol.IPay;

import java.util.List;

public class XMPay implements IPay {

    public XMPay(Activity context) {
    }

    @Override
    public boolean isSupportMethod(String method) {
        return !TextUtils.equals(method, "fetchProducts");
    }

    @Override
    public void pay(final PayParams payParams) {
        XMSDK.getInstance().pay(payParams);
    }

    @Override
    public void payCustom(PayParams data, String event) {
        pay(data);
    }

    @Override
    public void fetchProducts(List<String> ids) {
    }
}
