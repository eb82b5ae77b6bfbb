/*
 * Builds CenterView from the launching intent in initView and forwards activity results to it; no
 * presenter is created.
 */
package com.xiaomi.mgp.sdk.activity;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.xiaomi.mgp.sdk.view.CenterView;

/**
 * 用户中心页面,承载 CenterView
 */
public class UserCenterActivity extends BaseEntryActivity {

    @Override
    protected void initView() {
        mSubview = new CenterView(this, getIntent());
        setContentView(mSubview);
    }

    @Override
    protected void createPresenter() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The cast relies on initView having set mSubview to a CenterView.
        super.onActivityResult(requestCode, resultCode, data);
        ((CenterView) mSubview).onActivityResult(requestCode, resultCode, data);
    }
}
