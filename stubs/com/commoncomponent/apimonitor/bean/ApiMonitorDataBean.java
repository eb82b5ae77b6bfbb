/*
 * Stand-in for the API-monitor library's record of one HTTP call: times in ms, measured by
 * ApiMonitorEventListenerFactory's listener.
 */
package com.commoncomponent.apimonitor.bean;

import java.util.ArrayList;
import java.util.List;

public class ApiMonitorDataBean {
    public Long dateTime;
    public Integer netCode;
    public String errorMsg;
    public String scheme;
    public String host;
    public Integer port;
    public String path;
    public List<String> ips = new ArrayList<>();
    public Long dns;
    public Long connect;
    public Long handShake;
    public Long requestDataSend;
    public Long responseFirstByte;
    public Long responseAllByte;
    public Long allDuration;

    public Long getDateTime() { return dateTime; }
    public Integer getNetCode() { return netCode; }
    public String getErrorMsg() { return errorMsg; }
    public String getScheme() { return scheme; }
    public String getHost() { return host; }
    public Integer getPort() { return port; }
    public String getPath() { return path; }
    public List<String> getIps() { return ips; }
    public Long getDns() { return dns; }
    public Long getConnect() { return connect; }
    public Long getHandShake() { return handShake; }
    public Long getRequestDataSend() { return requestDataSend; }
    public Long getResponseFirstByte() { return responseFirstByte; }
    public Long getResponseAllByte() { return responseAllByte; }
    public Long getAllDuration() { return allDuration; }

    @Override
    public String toString() {
        return scheme + "://" + host + ":" + port + path + " code=" + netCode + " error=" + errorMsg + " " + allDuration + "ms";
    }
}
