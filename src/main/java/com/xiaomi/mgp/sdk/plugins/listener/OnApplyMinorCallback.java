/*
 * Reports whether the user accepted or declined the minor prompt.
 */
package com.xiaomi.mgp.sdk.plugins.listener;

public interface OnApplyMinorCallback {

    void onApplyMinorAccepted();

    void onApplyMinorDeclined();
}
