// Stand-in for the NetEase quick-login SDK (com.netease.nis.quicklogin), which no registry serves.
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract class QuickLoginPreMobileListener {
    public boolean onExtendMsg(JSONObject extendMsg) {
        return false;
    }

    public abstract void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    public abstract void onGetMobileNumberError(String YDToken, String msg);
}
