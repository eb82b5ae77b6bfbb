/*
 * View contract the presenter drives: authorization result with JSON, toasts by text or resource
 * id, and loading visibility.
 */
package com.peldadex.sdk.module.login.view;

import org.json.JSONObject;

/**
 * 类描述：授权「视图」
 */
public interface IOauthMobileView {

    void setOauthState(boolean success, JSONObject result);

    void showToast(String message);

    void showToast(int stringResId);

    void setLoadingVisibility(int visibility);
}
