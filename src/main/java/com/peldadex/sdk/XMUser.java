/*
 * Exposes the XMSDK singleton through the PeldaDexUserAdapter interface by forwarding each user
 * action to XMSDK. Constructing the adapter runs XMSDK.initOnCreate, which loads products and
 * reports init.
 */
package com.peldadex.sdk;

import android.app.Activity;

import com.peldadex.sdk.plugin.PeldaDexUserAdapter;
import com.peldadex.sdk.utils.Arrays;

public class XMUser extends PeldaDexUserAdapter {
    /**
     * isSupportMethod checks names against this list, so any action missing from it is reported as
     * unsupported.
     */
    private String[] supportedMethods = {"login",
            "linkUser",
            "switchLogin",
            "logout",
            "exit",
            "openUserCenter"
    };

    public XMUser(Activity activity) {
        XMSDK.getInstance().initOnCreate();
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void openUserCenter() {
        XMSDK.getInstance().switchLogin();
    }

    @Override
    public void login() {
        XMSDK.getInstance().login();
    }

    @Override
    public void linkUser() {
        XMSDK.getInstance().linkUser();
    }

    @Override
    public void logout() {
        XMSDK.getInstance().logout();
    }

    @Override
    public void switchLogin() {
        XMSDK.getInstance().switchLogin();
    }

    @Override
    public void exit() {
        XMSDK.getInstance().exit();
    }
}
