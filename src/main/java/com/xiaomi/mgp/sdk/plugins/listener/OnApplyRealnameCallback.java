/*
 * Real-name prompt outcomes: the user accepted or declined.
 */
package com.xiaomi.mgp.sdk.plugins.listener;

public interface OnApplyRealnameCallback {

    void onApplyRealnameAccepted();

    void onApplyRealnameDeclined();
}
