/*
 * assistActivity attaches a global-layout listener to the first child of the activity's content
 * frame. On each layout pass, resizeChild measures the visible window height and, if it changed,
 * resets that child's height. The content view must already be set, because getChildAt(0) on an
 * empty frame is null.
 */
package com.peldadex.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏Activity弹出软键盘时adjustResize不生效：按可见区域的高度调整内容视图，键盘不遮挡输入框
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
            // Example: with a root height of 2000 and a visible height of 1200, 800 is hidden,
            // which is more than 500, so the child gets height 1200; a visible height of 1900
            // hides only 100 and restores MATCH_PARENT.
            int fullHeight = childOfContent.getRootView().getHeight();
            // 可见区域比整屏少出四分之一以上，认为键盘弹出
            params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
