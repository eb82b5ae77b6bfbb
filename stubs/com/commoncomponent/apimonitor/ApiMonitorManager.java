/*
 * Stand-in for the API-monitor library's manager: logs each monitored call when showLog is on and
 * hands it to the callback given at init. No network of its own.
 */
package com.commoncomponent.apimonitor;

import android.app.Application;
import android.util.Log;

import com.commoncomponent.apimonitor.bean.ApiMonitorDataBean;
import com.commoncomponent.apimonitor.bean.NetState;
import com.commoncomponent.apimonitor.okhttp.ApiMonitorCallBack;

public class ApiMonitorManager {
    private static final String TAG = "ApiMonitor";
    private static ApiMonitorManager instance;
    private static boolean showLog = true;
    private ApiMonitorCallBack callBack;

    public static synchronized ApiMonitorManager getInstance() {
        if (instance == null) {
            instance = new ApiMonitorManager();
        }
        return instance;
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public void init(Application application, String appId, String userId, int sdkVersion, String channel, ApiMonitorCallBack callBack) {
        this.callBack = callBack;
        Log.d(TAG, "init appId=" + appId + " sdkVersion=" + sdkVersion + " channel=" + channel);
    }

    /** One finished call, from the OkHttp event listener. */
    public void report(ApiMonitorDataBean bean, boolean success) {
        if (showLog) {
            Log.d(TAG, (success ? "success " : "fail ") + bean);
        }
        if (callBack != null) {
            if (success) {
                callBack.onSuccessReport(bean, new NetState());
            } else {
                callBack.onFailReport(bean, new NetState());
            }
        }
    }
}
