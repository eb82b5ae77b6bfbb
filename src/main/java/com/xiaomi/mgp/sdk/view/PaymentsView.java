/*
 * Shows the payment picker. The order passed as the "EXTRA_ORDER_DATA" extra supplies the price
 * and goods lines, and PurchasePresenter loads the supported payment channels into the list
 * through refresh. Picking a channel and closing both finish the activity first. The outcome then
 * goes to the presenter: onPurchasePay with the chosen channel and the order, or onPurchaseCancel.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.adapter.PaymentAdapter;
import com.xiaomi.mgp.sdk.model.PaymentModel;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.presenter.PurchasePresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PaymentsView extends BaseView implements IPaymentView {

    public PaymentsView(Activity context, Intent intent) {
        super(context, intent);
        initView();
        mPresenter = new PurchasePresenter(this);
        mPresenter.loadSupportPayments();
    }

    private TextView priceView;
    private TextView goodsView;
    private RecyclerView recyclerView;
    private ImageButton closeBtn;
    private PurchasePresenter mPresenter;
    private PaymentAdapter mAdapter;

    private void initView() {
        setGravity(Gravity.CENTER);
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_purchase_payments");
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);
        priceView = (TextView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_pay_price"));
        goodsView = (TextView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_pay_goods"));
        closeBtn = (ImageButton) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_pay_close"));
        recyclerView = (RecyclerView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_pay_container"));
        MiGameOrder order = mIntent.getParcelableExtra("EXTRA_ORDER_DATA");
        if (order == null) {
            Log.e("MiGameSDK", "支付数据丢失，请重试");
            // Returns early, so in this case none of the listeners, the adapter or the list below
            // are set up.
            return;
        }
        float money = 0;
        // The money string is parsed as an integer and divided by 100 for display; e.g. "1999"
        // becomes 19.99. A non-numeric string makes Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(order.getMoney())) {
            BigDecimal bigMoney = new BigDecimal(Integer.valueOf(order.getMoney()));
            money = bigMoney.divide(new BigDecimal(100)).floatValue();
        }

        String goods = "";
        if (!TextUtils.isEmpty(order.getProductName())) {
            // Joins the name, "x" and the quantity, so "Gems" with quantity 3 gives "Gemsx3"; with
            // no product name the goods line stays empty.
            goods = order.getProductName() + "x" + order.getQuantity();
        }

        // The currency type is placed directly before the float with no separator, and the float
        // prints in Java's format, so 19.99 shows as 19.99 but 5 shows as 5.0.
        priceView.setText("" + order.getCurrencyType() + money);
        goodsView.setText(String.valueOf(goods));

        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity(mContext);
                mPresenter.onPurchaseCancel();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new PaymentAdapter(mContext, new ArrayList<PaymentModel>());
        mAdapter.setClickedListener(new com.xiaomi.mgp.sdk.adapter.PaymentAdapter.OnItemClickedListener() {

            @Override
            public void onItemClicked(int channelId) {
                finishActivity(mContext);
                // order is effectively final, which lets the anonymous listener capture it.
                mPresenter.onPurchasePay(channelId, order);
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * 刷新列表
     */
    @Override
    public void refresh(List<PaymentModel> models) {
        mAdapter.setModels(models);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

}
