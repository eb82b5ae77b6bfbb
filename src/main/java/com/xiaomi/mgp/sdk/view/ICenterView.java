/*
 * Callbacks a center screen implements: redraw from a model list, show a toast and receive
 * activity results.
 */
package com.xiaomi.mgp.sdk.view;

import android.content.Intent;

import com.xiaomi.mgp.sdk.model.CenterModel;

import java.util.List;

public interface ICenterView {

    void refresh(List<CenterModel> models);

    void showToast(String message);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
