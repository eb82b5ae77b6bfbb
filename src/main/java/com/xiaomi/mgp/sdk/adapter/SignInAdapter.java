/*
 * ListView adapter over a list of maps. Each row reuses convertView when one is given and inflates
 * the sign-in layout otherwise.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一键登录列表,每项为 {"icon": drawable id, "title": 文本}
 */
public class SignInAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, Object>> items;

    public SignInAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_item_sign_in");
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        HashMap<String, Object> item = items.get(position);
        // Views are looked up on every call because no holder is cached in the row's tag.
        ImageView icon = convertView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.migame_sign_in_icon"));
        TextView title = convertView.findViewById(ResourceHelper.getIdentifier(mContext, "R.id.migame_sign_in_title"));
        // item must hold an Integer under icon and a String under title; a missing icon unboxes
        // null and throws, and other types fail the casts.
        icon.setImageResource((Integer) item.get("icon"));
        title.setText((String) item.get("title"));
        return convertView;
    }
}
