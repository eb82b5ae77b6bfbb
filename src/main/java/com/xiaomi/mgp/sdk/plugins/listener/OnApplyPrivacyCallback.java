/*
 * Privacy prompt outcomes: accepted, declined, or a request to view the full details.
 */
package com.xiaomi.mgp.sdk.plugins.listener;

public interface OnApplyPrivacyCallback {

    void onApplyPrivacyAccepted();

    void onApplyPrivacyDeclined();

    void onApplyBrowsePrivacyDetails();
}
