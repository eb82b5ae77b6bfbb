/*
 * Stand-in for the API-monitor library's report callback.
 */
package com.commoncomponent.apimonitor.okhttp;

import com.commoncomponent.apimonitor.bean.ApiMonitorDataBean;
import com.commoncomponent.apimonitor.bean.NetState;

public interface ApiMonitorCallBack {
    String getPingDomain();

    void onSuccessReport(ApiMonitorDataBean bean, NetState netState);

    void onFailReport(ApiMonitorDataBean bean, NetState netState);
}
