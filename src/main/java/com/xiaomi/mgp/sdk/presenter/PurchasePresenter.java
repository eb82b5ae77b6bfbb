/*
 * Lists the configured payment channels for an IPaymentView, hands the chosen channel and order to
 * PayProxy, or reports a cancel to the SDK.
 */
package com.xiaomi.mgp.sdk.presenter;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.model.PaymentModel;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.view.IPaymentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式选择页的Presenter: 列出已配置的支付插件,选择后按该渠道支付
 */
public class PurchasePresenter extends BasePresenter<IPaymentView> {

    public PurchasePresenter(IPaymentView view) {
        super(view);
    }

    public void loadSupportPayments() {
        List<PaymentModel> models = new ArrayList<>();
        // Order follows the pay plugin map from PluginParams, a LinkedHashMap kept in config
        // order; with no pay plugins the view gets an empty list.
        for (Integer channelId : MiGameSdk.getInstance().getPluginParams().getPayPlugins().keySet()) {
            models.add(new PaymentModel(channelId));
        }
        if (mView != null) {
            mView.refresh(models);
        }
    }

    public void onPurchaseCancel() {
        // The cancel goes to the SDK as code 52003 with -1 and no data.
        MiGameSdk.getInstance().onPayCompleted(52003, -1, null);
    }

    public void onPurchasePay(int channelId, MiGameOrder order) {
        // Pays with the SDK's context, not with anything taken from the view.
        PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), channelId, order);
    }
}
