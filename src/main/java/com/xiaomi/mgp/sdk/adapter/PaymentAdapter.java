/*
 * RecyclerView adapter that shows payment models as icon-and-name rows and reports the tapped
 * row's channel id to one listener. Layout and view ids are resolved by name at runtime through
 * ResourceHelper. setModels can swap in a new model list.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.model.PaymentModel;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * 支付方式列表
 */
public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {

    private Context mActivity;
    private List<PaymentModel> models;
    private OnItemClickedListener clickedListener;

    public interface OnItemClickedListener {
        void onItemClicked(int channelId);
    }

    public PaymentAdapter(Context activity, List<PaymentModel> models) {
        mActivity = activity;
        this.models = models;
    }

    @Override
    public int getItemCount() {
        // models must not be null, since its size is read directly.
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final PaymentModel model = models.get(i);
        viewHolder.icon.setImageResource(model.getIcon());
        viewHolder.name.setText(model.getName());
        // The listener field is read on each tap, so a listener set after binding still gets
        // clicks; the model captured here is the one bound at this position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickedListener != null) {
                    clickedListener.onItemClicked(model.getChannelId());
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The layout id is resolved from its name string each time a holder is created.
        int layoutId = ResourceHelper.getIdentifier(mActivity, "R.layout.migame_item_payment");
        View view = LayoutInflater.from(mActivity).inflate(layoutId, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.migame_pay_icon"));
            name = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.migame_pay_name"));
        }
    }

    /**
     * Replaces the whole list and rebinds every row without computing a diff.
     */
    public void setModels(List<PaymentModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public void setClickedListener(OnItemClickedListener clickedListener) {
        this.clickedListener = clickedListener;
    }
}
