/*
 * Payment screen callbacks: redraw its list of models and show a toast.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.PaymentModel;

import java.util.List;

public interface IPaymentView {

    void refresh(List<PaymentModel> models);

    void showToast(String message);
}
