/*
 * Presenter contract: start or close authorization, send a coded request with a parameter map, and
 * toggle loading.
 */
package com.peldadex.sdk.module.login.presenter;

import java.util.HashMap;

/**
 * 类描述：授权「数据」
 */
public interface IOauthPresenter {

    void setLoadingVisibility(int visibility);

    void sendRequest(int requestCode, HashMap<String, Object> map);

    void startOauth(HashMap<String, Object> map);

    void closeOauth();
}
