/*
 * Stand-in for the API-monitor library's OkHttp event listener factory: times each call's phases
 * (dns, connect, TLS, request, first and last response byte) and reports it to ApiMonitorManager,
 * or to the callback given here when one is.
 */
package com.commoncomponent.apimonitor.okhttp;

import com.commoncomponent.apimonitor.ApiMonitorManager;
import com.commoncomponent.apimonitor.bean.ApiMonitorDataBean;
import com.commoncomponent.apimonitor.bean.NetState;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;

public class ApiMonitorEventListenerFactory implements EventListener.Factory {
    private final ApiMonitorCallBack callBack;
    private final List<String> hosts;

    /** callBack null: report to ApiMonitorManager; hosts null: monitor every host. */
    public ApiMonitorEventListenerFactory(ApiMonitorCallBack callBack, List<String> hosts) {
        this.callBack = callBack;
        this.hosts = hosts;
    }

    @Override
    public EventListener create(Call call) {
        HttpUrl url = call.request().url();
        if (hosts != null && !hosts.contains(url.host())) {
            return EventListener.NONE;
        }
        return new Monitor(url);
    }

    private class Monitor extends EventListener {
        private final ApiMonitorDataBean bean = new ApiMonitorDataBean();
        private long start;
        private long dnsStart;
        private long connectStart;
        private long secureStart;
        private long requestStart;

        Monitor(HttpUrl url) {
            bean.scheme = url.scheme();
            bean.host = url.host();
            bean.port = url.port();
            bean.path = url.encodedPath();
        }

        @Override
        public void callStart(Call call) {
            start = System.currentTimeMillis();
            bean.dateTime = start;
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            dnsStart = System.currentTimeMillis();
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
            bean.dns = System.currentTimeMillis() - dnsStart;
            for (InetAddress address : addresses) {
                bean.ips.add(address.getHostAddress());
            }
        }

        @Override
        public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
            connectStart = System.currentTimeMillis();
        }

        @Override
        public void secureConnectStart(Call call) {
            secureStart = System.currentTimeMillis();
        }

        @Override
        public void secureConnectEnd(Call call, okhttp3.Handshake handshake) {
            bean.handShake = System.currentTimeMillis() - secureStart;
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
            bean.connect = System.currentTimeMillis() - connectStart;
        }

        @Override
        public void requestHeadersStart(Call call) {
            requestStart = System.currentTimeMillis();
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            bean.requestDataSend = System.currentTimeMillis() - requestStart;
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            bean.netCode = response.code();
            bean.responseFirstByte = System.currentTimeMillis() - start;
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            bean.responseAllByte = System.currentTimeMillis() - start;
        }

        @Override
        public void callEnd(Call call) {
            finish(bean.netCode != null && bean.netCode == 200);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            bean.errorMsg = ioe.toString();
            finish(false);
        }

        private void finish(boolean success) {
            bean.allDuration = System.currentTimeMillis() - start;
            if (callBack == null) {
                ApiMonitorManager.getInstance().report(bean, success);
            } else if (success) {
                callBack.onSuccessReport(bean, new NetState());
            } else {
                callBack.onFailReport(bean, new NetState());
            }
        }
    }
}
