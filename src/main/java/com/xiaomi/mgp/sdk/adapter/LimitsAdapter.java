/*
 * Shows a list of text lines in an ArrayAdapter-backed list view. Each row is inflated from a
 * layout resolved by name and is reused through a holder kept in the row's tag. The resource id
 * passed to the constructor goes only to ArrayAdapter, because getView inflates its own layout
 * instead.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

public class LimitsAdapter extends ArrayAdapter {
    public LimitsAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are cached in a holder stored as the tag. A recycled row gets that holder back without
        // any lookups.
        if (convertView == null) {
            int idf = ResourceHelper.getIdentifier(getContext(), "R.layout.migame_limits_item");
            convertView = LayoutInflater.from(getContext()).inflate(idf, parent, false);
            holder = new ViewHolder();
            idf = ResourceHelper.getIdentifier(getContext(), "R.id.img_limit_point");
            holder.imageView = convertView.findViewById(idf);
            idf = ResourceHelper.getIdentifier(getContext(), "R.id.tv_limit_desc");
            holder.textView = convertView.findViewById(idf);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Items must be Strings; an element of any other type fails this cast.
        String s = (String) getItem(position);
        holder.textView.setText(s);
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
