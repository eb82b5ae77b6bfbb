/*
 * Stand-in for OneTrack's network-quality event: the values given, shown by toString.
 */
package com.xiaomi.onetrack;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceQualityEvent {
    private final Map<String, Object> values;

    public enum ResultType {
        SUCCESS,
        FAILED
    }

    private ServiceQualityEvent(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder setResultType(ResultType resultType) {
            values.put("resultType", resultType);
            return this;
        }

        public Builder setNetSdkVersion(String netSdkVersion) {
            values.put("netSdkVersion", netSdkVersion);
            return this;
        }

        public Builder setExceptionTag(String exceptionTag) {
            values.put("exceptionTag", exceptionTag);
            return this;
        }

        public Builder setResponseCode(Integer responseCode) {
            values.put("responseCode", responseCode);
            return this;
        }

        public Builder setStatusCode(Integer statusCode) {
            values.put("statusCode", statusCode);
            return this;
        }

        public Builder setRequestTimestamp(Long requestTimestamp) {
            values.put("requestTimestamp", requestTimestamp);
            return this;
        }

        public Builder setScheme(String scheme) {
            values.put("scheme", scheme);
            return this;
        }

        public Builder setHost(String host) {
            values.put("host", host);
            return this;
        }

        public Builder setPort(Integer port) {
            values.put("port", port);
            return this;
        }

        public Builder setPath(String path) {
            values.put("path", path);
            return this;
        }

        public Builder setIps(String ips) {
            values.put("ips", ips);
            return this;
        }

        public Builder setDnsLookupTime(Long dnsLookupTime) {
            values.put("dnsLookupTime", dnsLookupTime);
            return this;
        }

        public Builder setTcpConnectTime(Long tcpConnectTime) {
            values.put("tcpConnectTime", tcpConnectTime);
            return this;
        }

        public Builder setHandshakeTime(Long handshakeTime) {
            values.put("handshakeTime", handshakeTime);
            return this;
        }

        public Builder setRequestDataSendTime(Long requestDataSendTime) {
            values.put("requestDataSendTime", requestDataSendTime);
            return this;
        }

        public Builder setReceiveFirstByteTime(Long receiveFirstByteTime) {
            values.put("receiveFirstByteTime", receiveFirstByteTime);
            return this;
        }

        public Builder setReceiveAllByteTime(Long receiveAllByteTime) {
            values.put("receiveAllByteTime", receiveAllByteTime);
            return this;
        }

        public Builder setDuration(Long duration) {
            values.put("duration", duration);
            return this;
        }

        public Builder setExtraParams(Map<String, Object> extraParams) {
            values.put("extraParams", extraParams);
            return this;
        }

        public Builder setRequestNetType(String requestNetType) {
            values.put("requestNetType", requestNetType);
            return this;
        }

        public ServiceQualityEvent build() {
            return new ServiceQualityEvent(values);
        }
    }
}
