/*
 * RecyclerView adapter that shows login channel models as icon-and-name rows and reports the
 * tapped row's channel id to one listener. Layout and view ids are resolved by name at runtime
 * through ResourceHelper. The list is set once in the constructor.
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

import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * 登录页的渠道图标列表
 */
public class UserLoginAdapter extends RecyclerView.Adapter<UserLoginAdapter.ViewHolder> {

    private Context mActivity;
    private List<UserLoginModel> models;
    private OnItemClicklistener onItemClicklistener;

    public interface OnItemClicklistener {
        void onItemClick(int channelId);
    }

    public UserLoginAdapter(Context activity, List<UserLoginModel> models) {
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
        final UserLoginModel model = models.get(i);
        viewHolder.icon.setImageResource(model.getIcon());
        viewHolder.name.setText(model.getName());
        // The listener field is read on each tap, so a listener set after binding still gets
        // clicks.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClicklistener != null) {
                    onItemClicklistener.onItemClick(model.getChannelId());
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The layout id is resolved from its name string each time a holder is created.
        int layoutId = ResourceHelper.getIdentifier(mActivity, "R.layout.migame_item_user_login");
        View view = LayoutInflater.from(mActivity).inflate(layoutId, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.migame_login_icon"));
            name = view.findViewById(ResourceHelper.getIdentifier(view.getContext(), "R.id.migame_login_name"));
        }
    }

    /**
     * No method replaces the list, so changes made to it need an adapter notify call before they
     * show.
     */
    public void setOnItemClicklistener(OnItemClicklistener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }
}
