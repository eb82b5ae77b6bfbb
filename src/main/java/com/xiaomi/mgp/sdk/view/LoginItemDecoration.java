/*
 * Sets the left gap before each item in a horizontal RecyclerView of login icons, using two
 * dimension resources as the row width and the width of one icon. resetLayout must be called with
 * the item count before layout, because getItemOffsets only reads the gaps that resetLayout
 * stores.
 */
package com.xiaomi.mgp.sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * 文件说明：RecyclerView 支持ItemDecoration  可以更好计算每个Item的位置
 */
public class LoginItemDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;
    private static final String DEFAULT_DIMEN = "R.dimen.migame_view_dimen_";
    private static final String DIMEN_230 = DEFAULT_DIMEN + "250";
    private static final String DIMEN_920 = DEFAULT_DIMEN + "1010";
    private int mViewWdith;
    private int mOneViewWdith;
    private int iconSize;
    private int lspace;
    private int lspace1;

    public LoginItemDecoration(Context context) {
        this.mContext = context;
        int id920 = ResourceHelper.getIdentifier(mContext, DIMEN_920);
        int id230 = ResourceHelper.getIdentifier(mContext, DIMEN_230);
        mViewWdith = this.mContext.getResources().getDimensionPixelOffset(id920);
        mOneViewWdith = this.mContext.getResources().getDimensionPixelOffset(id230);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        if (iconSize == 4) {
            outRect.left = lspace;
        } else if (iconSize == 3) {
            if (position == 0) {
                outRect.left = lspace;
            } else {
                outRect.left = lspace1;
            }
        } else {
            outRect.left = lspace;
        }
    }

    public void resetLayout(int Size) {
        iconSize = Size;
        if (iconSize == 4 || iconSize == 3) {
            lspace = 0;
            // With 3 or 4 items the first sits flush left and the others share what is left after
            // three icons; e.g. width 1000 px, icon 200 px, 3 items gives (1000 - 600) / 2 = 200
            // px.
            lspace1 = (mViewWdith - (mOneViewWdith * 3)) / (iconSize - 1);
        } else {
            // Any other count splits the leftover width into iconSize + 1 equal gaps; e.g. width
            // 1000, icon 200, 2 items gives (1000 - 400) / 3 = 200 px each.
            lspace = (mViewWdith - (mOneViewWdith * iconSize)) / (iconSize + 1);
        }
    }
}
