/*
 * Click callback for agreement dialog buttons, with the clicked button's position.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.view.View;

/**
 * 协议弹框按钮点击,position 为按钮注册顺序
 */
public interface OnApplyClickListener {

    void onClick(View v, int position);
}
