/*
 * Renders one RecyclerView row per account channel, with its icon, a name, an optional nickname
 * line and a bind button whose look follows the model's bind status. onCreateViewHolder inflates a
 * layout resolved by name, and the ViewHolder looks up its views once. onBindViewHolder fills
 * those views and picks a background drawable whose name is built from the channel id. Tapping the
 * button of an unbound channel passes that channel id to a listener typed as
 * UserLoginAdapter.OnItemClicklistener, which is set through setOnItemClicklistener.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

public class UserAcquireAdapter extends RecyclerView.Adapter<UserAcquireAdapter.ViewHolder> {

    private Context mActivity;
    /**
     * Prefix of the per-channel background drawable names; onBindViewHolder appends the channel id
     * to it.
     */
    private static final  String RES_BACK = "migame_shape_channel_";
    private List<UserAcquireModel> models;
    private UserLoginAdapter.OnItemClicklistener onItemClicklistener;

    public UserAcquireAdapter(Context activity, List<UserAcquireModel> models) {
        mActivity = activity;
        this.models = models;
    }

    /**
     * Sets background, text colour and label together in both branches, so a recycled holder never
     * keeps the style of a row with the other status. Bound rows get the muted style and the
     * has-bind label, and all others get the blue style and the bind label.
     */
    private void refreshBindButtonStatus(ViewHolder holder, UserAcquireModel item) {
        if (item.getStatus() == UserAcquireModel.STATUS_HAS_BIND) {
            holder.bind.setBackgroundResource(ResourceHelper.getIdentifier(mActivity, "R.drawable.migame_shape_btn_arc_black6_80"));
            holder.bind.setTextColor(mActivity.getResources().getColor(ResourceHelper.getIdentifier(mActivity, "R.color.migame_text_color_black_40")));
            holder.bind.setText(ResourceHelper.getString(mActivity, "migame_has_bind"));
        } else {
            holder.bind.setBackgroundResource(ResourceHelper.getIdentifier(mActivity, "R.drawable.migame_shape_btn_arc_blue_80"));
            holder.bind.setTextColor(mActivity.getResources().getColor(ResourceHelper.getIdentifier(mActivity, "R.color.migame_text_color_white_100")));
            holder.bind.setText(ResourceHelper.getString(mActivity, "migame_bind"));
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        UserAcquireModel model = models.get(i);
        viewHolder.icon.setImageResource(model.getIcon());
        // getName holds a string resource id, so it is resolved to text here, before the channel
        // check below may replace it.
        String s = mActivity.getResources().getString(model.getName());

        // channel 23 is shown as the phone number account
        if (model.getChannelId() == 23) {
            s = "手机号";
        }

        viewHolder.title.setText(s);
        refreshBindButtonStatus(viewHolder, model);
        // The nickname line is shown only when the model carries a non-empty user id. It is hidden
        // otherwise, so a recycled row drops a nickname left by an earlier row.
        if (!TextUtils.isEmpty(model.getUserId())) {
            viewHolder.nickname.setText(model.getName());
            viewHolder.nickname.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nickname.setVisibility(View.GONE);
        }
        viewHolder.bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status is read when the tap happens. A bound channel ignores taps, and nothing
                // is sent while no listener is set.
                if (model.getStatus() != UserAcquireModel.STATUS_HAS_BIND) {
                    if (onItemClicklistener != null) {
                        onItemClicklistener.onItemClick(model.getChannelId());
                    }
                }
            }
        });
        // For example, channel id 23 resolves the drawable named migame_shape_channel_23, so every
        // channel shown needs a drawable with exactly that name.
        String id_resStr = RES_BACK + model.getChannelId();
        int i1 = ResourceHelper.getIdentifier(mActivity, "R.drawable." + id_resStr);
        viewHolder.rootView.setBackgroundResource(i1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        String idf = "R.layout.migame_item_user_acquire";
        int idf_ = ResourceHelper.getIdentifier(mActivity, idf);
        View view = LayoutInflater.from(mActivity).inflate(idf_,viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView nickname;
        LinearLayout rootView;
        Button  bind;
        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.migame_iv_icon"));
            title = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.migame_tv_name"));
            bind = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.migame_bind"));
            nickname = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.migame_tv_nickname"));
            rootView = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.migame_acquire_item_root"));
        }
    }

    public void setModels(List<UserAcquireModel> models) {
        // Replaces the list that getItemCount and onBindViewHolder read.
        this.models = models;
    }

    public void setOnItemClicklistener(UserLoginAdapter.OnItemClicklistener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }
}
