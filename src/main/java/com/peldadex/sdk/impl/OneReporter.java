/*
 * Forwards analytics calls from ReportSDK to a OneTrack instance. init must run first: it builds
 * the OneTrack configuration from the class constants and from the global-app flag in ReportSDK's
 * configs, then stores the instance in mTrack for the later calls. Of the IReporter events, only
 * the Map form of reportCustom and reportMonitor send anything; the other events only log. The
 * configuration leaves privacy consent to the caller, which supplies it through
 * setCustomPrivacyPolicyAccepted.
 */
package com.peldadex.sdk.impl;

import android.content.Context;
import android.util.Log;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OTUtil;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.ServiceQualityEvent;
import com.peldadex.sdk.IReporter;
import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.bean.MonitorBean;

import java.util.Map;

import org.json.JSONObject;

public class OneReporter implements IReporter {

    public static final String ONETRACK_ID = "YOUR_ONETRACK_APP_ID";// onetrack平台ID号
    public static final String ONETRACK_CHANNEL = "default";// 默认信道标识为"default"

    /**
     * Created lazily under the class lock; getInstance does not run init, so callers must still
     * call it.
     */
    private static OneReporter mInstance;
    /**
     * Null until init; reportCustom(Map) uses it without a check, so that overload must only be
     * called after init.
     */
    private OneTrack mTrack;

    public static OneReporter getInstance() {
        synchronized (OneReporter.class) {
            if (mInstance == null) {
                mInstance = new OneReporter();
            }
        }
        return mInstance;
    }

    @Override
    public void init(Context context, String appId, String gameId, String channel) {
        Log.d("ReportSDK", "OneReporter call init with params-->" + appId);
        Log.d("ReportSDK", "OneReporter call init with params-->" + gameId);
        Log.d("ReportSDK", "OneReporter call init with params-->" + channel);

        // Read from ReportSDK configs, so those configs must be loaded before init; the flag picks
        // the domestic or the international OneTrack setup.
        boolean isInter = ReportSDK.getInstance().getConfigs().isGlobalApp();
        Log.d("ReportSDK", "OneReporter call init with params-->" + isInter);

        // Each call to init builds a new instance and overwrites mTrack, so a second init replaces
        // the instance the earlier calls used.
        Configuration configuration = new Configuration.Builder()
                .setAppId(ONETRACK_ID)//平台申请的appID
                .setChannel(ONETRACK_CHANNEL)//平台申请的apk渠道标，与appID对应！
                .setMode(OneTrack.Mode.SDK)//独立app模式
                .setInternational(isInter)// 该项用于区分国内还是国外
                .setUseCustomPrivacyPolicy(true)// 由调用方手动设置用户是否同意隐私协议
                .setExceptionCatcherEnable(true)
                .build();
        // build好以后，传配置，调用这个方法去初始化一个OneTrack实例
        mTrack = OneTrack.createInstance(ReportSDK.getInstance().getApplication(), configuration);
        // 启用Onetrack打点
        OneTrack.setDisable(false);
    }

    @Override
    public void reportActivate(String gameOrgId, Map<String, Object> params) {
        Log.d("ReportSDK", "OneReporter call reportActivate");
    }

    @Override
    public void reportCustom(String gameOrgId, JSONObject params) {
        // The JSONObject overload only logs, so events passed in this form never reach OneTrack.
        Log.d("ReportSDK", "OneReporter call reportCustom -->" + params.toString());
    }

    @Override
    public void reportCustom(String gameOrgId, Map<String, Object> params) {
        // params is logged before it is sent, so a null map throws here.
        Log.d("ReportSDK", "OneReporter call reportCustom -->" + params.toString());
        // Passes gameOrgId and the map unchanged to OneTrack's track.
        mTrack.track(gameOrgId, params);
    }

    @Override
    public void reportLogin(String gameOrgId, boolean isLogin, Map<String, Object> params) {
        Log.d("ReportSDK", "OneReporter call reportLogin");
    }

    @Override
    public void reportMonitor(boolean b, MonitorBean monitorBean) {
        // The boolean argument is ignored; every monitor bean is forwarded.
        trackServiceQualityEvent(monitorBean);
    }

    @Override
    public void reportPurchase(String gameOrgId, String orderId, String payWay, int payAmount,
                               String productName, String productType, int productPrice, String channelCurrency,
                               boolean isSuccess, Map<String, Object> params) {
        Log.d("ReportSDK", "OneReporter call reportPurchase");
    }

    @Override
    public void reportQuit() {
        Log.d("ReportSDK", "OneReporter call reportQuit");
    }

    @Override
    public void reportRegister(String gameOrgId, boolean isSuccess, Map<String, Object> params) {
        Log.d("ReportSDK", "OneReporter call reportRegister");
    }

    /**
     * Has no effect before init, because mTrack is still null then; it must be called after init
     * for the consent flag to reach OneTrack.
     */
    public void setCustomPrivacyPolicyAccepted(boolean isAccepted) {
        if (mTrack != null) {
            mTrack.setCustomPrivacyPolicyAccepted(isAccepted);
        }
    }

    /**
     * Copies each field of the bean into a ServiceQualityEvent. The result type is SUCCESS when
     * isSuccess() is true and FAILED otherwise. The network type is read from the Application at
     * report time, not from the bean.
     */
    public void trackServiceQualityEvent(MonitorBean monitorBean) {
        Log.d("ReportSDK", "OneReporter trackServiceQualityEvent -->" + monitorBean.toString());
        ServiceQualityEvent event = new ServiceQualityEvent.Builder()
                .setResultType(monitorBean.isSuccess() ? ServiceQualityEvent.ResultType.SUCCESS
                        : ServiceQualityEvent.ResultType.FAILED)
                .setNetSdkVersion(monitorBean.getNetSdkVersion())
                .setExceptionTag(monitorBean.getExceptionTag())
                .setResponseCode(monitorBean.getResponseCode())
                .setStatusCode(monitorBean.getStatusCode())
                .setRequestTimestamp(monitorBean.getRequestTime())
                .setScheme(monitorBean.getScheme())
                .setHost(monitorBean.getHost())
                .setPort(monitorBean.getPort())
                .setPath(monitorBean.getPath())
                .setIps(monitorBean.getIps())
                .setDnsLookupTime(monitorBean.getDnsLookupTime())
                .setTcpConnectTime(monitorBean.getTcpConnectTime())
                .setHandshakeTime(monitorBean.getHandshakeTime())
                .setRequestDataSendTime(monitorBean.getRequestDataSendTime())
                .setReceiveFirstByteTime(monitorBean.getReceiveFirstByteTime())
                .setReceiveAllByteTime(monitorBean.getReceiveAllByteTime())
                .setDuration(monitorBean.getDuration())
                .setExtraParams(monitorBean.getExtraParams())
                .setRequestNetType(OTUtil.getNetWorkType(ReportSDK.getInstance().getApplication()))
                .build();
        // The event is still built when init has not run; it is then dropped here.
        if (mTrack != null) {
            mTrack.trackServiceQualityEvent(event);
        }
    }
}
