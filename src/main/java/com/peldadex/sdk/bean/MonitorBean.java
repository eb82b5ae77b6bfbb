/*
 * Holds the outcome and timings of one network request, filled from a Builder and read through
 * getters, with no setters beyond those inherited from BaseEntity. The fields carry no ParamsName,
 * so BaseEntity.toMap reports them under their Java names. Boxed fields left null are skipped,
 * while the primitive isSuccess is always reported as "true" or "false". The constructor never
 * sets event or tip, so both stay null unless the inherited setters are called after build.
 */
package com.peldadex.sdk.bean;

import android.text.TextUtils;

import java.util.Map;

public class MonitorBean extends BaseEntity {
    private String netSdkVersion;
    private boolean isSuccess;
    private String exceptionTag;
    /**
     * These fields are boxed so that an unset value stays null and is left out of toMap, whereas
     * an int field would always appear, as 0.
     */
    private Integer responseCode;
    private Integer statusCode;
    private Integer retryCount;
    private Long requestTime;
    private String scheme;
    private String host;
    private Integer port;
    private String path;
    /**
     * Holds the comma-joined address list built by Builder.setIps.
     */
    private String ips;
    /**
     * Timing values are stored exactly as given, and nothing here converts their units or checks
     * how they relate to each other.
     */
    private Long dnsLookupTime;
    private Long tcpConnectTime;
    private Long handshakeTime;
    private Long requestDataSendTime;
    private Long receiveFirstByteTime;
    private Long receiveAllByteTime;
    private Long duration;
    /**
     * In toMap this whole map becomes a single entry keyed extraParams whose value is the map's
     * String.valueOf text, not one entry per key.
     */
    private Map<String, Object> extraParams;

    /**
     * Copies every builder field. extraParams is stored by reference, so later changes to the
     * caller's map show through this bean.
     */
    public MonitorBean(Builder builder) {
        this.isSuccess = builder.isSuccess;
        this.netSdkVersion = builder.netSdkVersion;
        this.exceptionTag = builder.exceptionTag;
        this.responseCode = builder.responseCode;
        this.statusCode = builder.statusCode;
        this.retryCount = builder.retryCount;
        this.requestTime = builder.requestTime;
        this.scheme = builder.scheme;
        this.host = builder.host;
        this.port = builder.port;
        this.path = builder.path;
        this.ips = builder.ips;
        this.dnsLookupTime = builder.dnsLookupTime;
        this.tcpConnectTime = builder.tcpConnectTime;
        this.handshakeTime = builder.handshakeTime;
        this.requestDataSendTime = builder.requestDataSendTime;
        this.receiveFirstByteTime = builder.receiveFirstByteTime;
        this.receiveAllByteTime = builder.receiveAllByteTime;
        this.duration = builder.duration;
        this.extraParams = builder.extraParams;
    }

    public Long getDnsLookupTime() {
        return this.dnsLookupTime;
    }

    public Long getDuration() {
        return this.duration;
    }

    public String getExceptionTag() {
        return this.exceptionTag;
    }

    /**
     * Returns the same map instance that was passed to the builder.
     */
    public Map<String, Object> getExtraParams() {
        return this.extraParams;
    }

    public Long getHandshakeTime() {
        return this.handshakeTime;
    }

    public String getHost() {
        return this.host;
    }

    public String getIps() {
        return this.ips;
    }

    public String getNetSdkVersion() {
        return this.netSdkVersion;
    }

    public String getPath() {
        return this.path;
    }

    public Integer getPort() {
        return this.port;
    }

    public Long getReceiveAllByteTime() {
        return this.receiveAllByteTime;
    }

    public Long getReceiveFirstByteTime() {
        return this.receiveFirstByteTime;
    }

    public Long getRequestDataSendTime() {
        return this.requestDataSendTime;
    }

    public Long getRequestTime() {
        return this.requestTime;
    }

    public Integer getResponseCode() {
        return this.responseCode;
    }

    public Integer getRetryCount() {
        return this.retryCount;
    }

    public String getScheme() {
        return this.scheme;
    }

    public Integer getStatusCode() {
        return this.statusCode;
    }

    public Long getTcpConnectTime() {
        return this.tcpConnectTime;
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }

    /**
     * Prints every field, nulls included, unlike toMap, which leaves nulls out. extraParams is
     * printed using the map's own toString.
     */
    public String toString() {
        return "MonitorBean{" +
                ",isSuccess=" + this.isSuccess +
                ", netSdkVersion=\'" + this.netSdkVersion + '\'' +
                ", exceptionTag=\'" + this.exceptionTag + '\'' +
                ", responseCode=" + this.responseCode +
                ", statusCode=" + this.statusCode +
                ", retryCount=" + this.retryCount +
                ", requestTime=" + this.requestTime +
                ", scheme=\'" + this.scheme + '\'' +
                ", host=\'" + this.host + '\'' +
                ", port=" + this.port +
                ", path=\'" + this.path + '\'' +
                ", ips=\'" + this.ips + '\'' +
                ", dnsLookupTime=" + this.dnsLookupTime +
                ", tcpConnectTime=" + this.tcpConnectTime +
                ", handshakeTime=" + this.handshakeTime +
                ", requestDataSendTime=" + this.requestDataSendTime +
                ", receiveFirstByteTime=" + this.receiveFirstByteTime +
                ", receiveAllByteTime=" + this.receiveAllByteTime +
                ", duration=" + this.duration +
                ", extraParams=" + this.extraParams +
                '}';
    }

    /**
     * Every field starts null except isSuccess, which starts false. A bean built from a fresh
     * Builder therefore yields only {isSuccess="false"} from toMap.
     */
    public static final class Builder {
        private String scheme;
        private String host;
        private Integer port;
        private String path;
        private Long requestTime;
        private boolean isSuccess;
        private Integer responseCode;
        private Integer statusCode;
        private String exceptionTag;
        private String ips;
        private Long dnsLookupTime;
        private Long tcpConnectTime;
        private Long handshakeTime;
        private Long requestDataSendTime;
        private Long receiveFirstByteTime;
        private Long receiveAllByteTime;
        private Long duration;
        private String netSdkVersion;
        private Integer retryCount;
        private Map<String, Object> extraParams;

        public Builder() {

        }

        /**
         * Each call creates a new bean from the builder's current values. The builder can be
         * reused, and every bean built from it shares its extraParams map.
         */
        public MonitorBean build() {
            return new MonitorBean(this);
        }

        public Builder setDnsLookupTime(Long dnsLookupTime) {
            this.dnsLookupTime = dnsLookupTime;
            return this;
        }

        public Builder setDuration(Long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setExceptionTag(String exceptionTag) {
            this.exceptionTag = exceptionTag;
            return this;
        }

        public Builder setExtraParams(Map<String, Object> extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        public Builder setHandshakeTime(Long handshakeTime) {
            this.handshakeTime = handshakeTime;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setIps(String... ips) {
            if (ips != null) {
                this.ips = TextUtils.join(",", ips);
            }
            return this;
        }

        public Builder setNetSdkVersion(String netSdkVersion) {
            this.netSdkVersion = netSdkVersion;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setPort(Integer port) {
            this.port = port;
            return this;
        }

        public Builder setReceiveAllByteTime(Long receiveAllByteTime) {
            this.receiveAllByteTime = receiveAllByteTime;
            return this;
        }

        public Builder setReceiveFirstByteTime(Long receiveFirstByteTime) {
            this.receiveFirstByteTime = receiveFirstByteTime;
            return this;
        }

        public Builder setRequestDataSendTime(Long requestDataSendTime) {
            this.requestDataSendTime = requestDataSendTime;
            return this;
        }

        public Builder setRequestTime(Long requestTime) {
            this.requestTime = requestTime;
            return this;
        }

        public Builder setResponseCode(Integer responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setRetryCount(Integer retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setStatusCode(Integer statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Sets the primitive success flag, which stays false if this is never called.
         */
        public Builder setSuccess(boolean success) {
            this.isSuccess = success;
            return this;
        }

        public Builder setTcpConnectTime(Long tcpConnectTime) {
            this.tcpConnectTime = tcpConnectTime;
            return this;
        }
    }
}
