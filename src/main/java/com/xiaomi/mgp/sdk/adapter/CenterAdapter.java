/*
 * Binds a list of CenterModel entries into RecyclerView rows whose layout, drawables and view ids
 * are all looked up by name through ResourceHelper rather than through a generated R class.
 * onCreateViewHolder inflates the row and the ViewHolder resolves its child views once.
 * onBindViewHolder then fills the icon and title, picks a rounded background from the row's
 * position and the list size, and shows the tip and phone-number views only for one entry id. Row
 * taps go to the listener given to setClickedListener, and setModels swaps the backing list and
 * redraws every row.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

public class CenterAdapter extends RecyclerView.Adapter<CenterAdapter.ViewHolder>{

    private Context mActivity;
    /**
     * Backing list that every other method reads; it must not be null, because getItemCount calls
     * size() on it directly.
     */
    private List<com.xiaomi.mgp.sdk.model.CenterModel> models;
    private OnItemClickedListener clickedListener;

    public CenterAdapter(Context activity, List<com.xiaomi.mgp.sdk.model.CenterModel> models) {
        mActivity = activity;
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
         // The model is captured by the click listener below, which is replaced on every bind so a
         // recycled row always reports its current entry.
         com.xiaomi.mgp.sdk.model.CenterModel model = models.get(i);
        viewHolder.imageView.setImageResource(model.getIconRes());
        viewHolder.textView.setText(model.getTitleText());
        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after rows are bound still receives clicks; while it is null, taps do nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickedListener != null) {
                    clickedListener.onItemClicked(model);
                }
            }
        });
        // Rows together form one rounded card. With several items, position 0 gets the top-rounded
        // shape and every later row the bottom-rounded one, so three items give top, bottom,
        // bottom. A single item gets the fully rounded shape.
        if (getItemCount() > 1) {
            String s = "R.drawable.migame_shape_rec_cor_bot_white";
            if (i <= 0) {
                s = "R.drawable.migame_shape_rec_cor_top_white";
            }
            int idf_res = ResourceHelper.getIdentifier(mActivity, s);
            viewHolder.itemView.setBackgroundResource(idf_res);
        } else {
            String s = "R.drawable.migame_shape_rec_cor_white";
            int idf_res = ResourceHelper.getIdentifier(mActivity, s);
            viewHolder.itemView.setBackgroundResource(idf_res);
        }

        // 7004: bound phone number entry
        if (model.getCurrentModlId() == 7004) {
            viewHolder.tipTextView.setVisibility(View.VISIBLE);
            // When bound, the tip shows the edit label and the phone number is made visible.
            // Otherwise the tip shows the link label, and the number is hidden and cleared.
            if (model.isBind()) {
                viewHolder.tipTextView.setText("修改");
                viewHolder.phoneNumTextView.setVisibility(View.VISIBLE);
                viewHolder.phoneNumTextView.setText(model.getPhoneNum());
            } else {
                viewHolder.tipTextView.setText("去关联");
                viewHolder.phoneNumTextView.setVisibility(View.GONE);
                viewHolder.phoneNumTextView.setText("");
            }
        } else {
            viewHolder.tipTextView.setVisibility(View.GONE);
            viewHolder.phoneNumTextView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        String idf = "R.layout.migame_item_user_center";
        int idf_ = ResourceHelper.getIdentifier(mActivity, idf);
        View view = LayoutInflater.from(mActivity).inflate(idf_,viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void setClickedListener(OnItemClickedListener clickedListener) {
        this.clickedListener = clickedListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        LinearLayout rootView;
        TextView tipTextView;
        TextView phoneNumTextView;
        public ViewHolder(View view) {
            super(view);
            // All ids are resolved here once per holder, so binding a row does no further name
            // lookups.
            imageView = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.img_center_icon"));
            textView = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.tv_center_name"));
            rootView = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.root_center"));
            tipTextView = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.tv_center_tip"));
            phoneNumTextView = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.tv_center_phonenum"));
        }
    }

    public void setModels(List<CenterModel> models) {
        this.models = models;
        // notifyDataSetChanged rebinds every row, which also recomputes the first-row and
        // single-item backgrounds for the new list size.
        notifyDataSetChanged();
    }

    public interface OnItemClickedListener {
        void onItemClicked(com.xiaomi.mgp.sdk.model.CenterModel model);
    }
}
