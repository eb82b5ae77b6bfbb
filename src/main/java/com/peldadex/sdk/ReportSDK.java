/*
 * Singleton entry point for event reporting. init stores the configs and Application, starts
 * Analytics, loads reporter plugins from the report_plugins.json asset, registers an API monitor
 * and passes the privacy flag to the plugins. Each public on...Event method checks that init has
 * run and reporting is enabled, and logs and returns if not. It then hands the event to every
 * plugin in reporterPlugins. Network results from the monitor callback become a MonitorBean in
 * track and go out through reportMonitorEvent under the same checks; updateConfig swaps configs
 * and reloads plugins from the asset.
 */
package com.peldadex.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.commoncomponent.apimonitor.ApiMonitorManager;
import com.commoncomponent.apimonitor.bean.ApiMonitorDataBean;
import com.commoncomponent.apimonitor.bean.NetState;
import com.commoncomponent.apimonitor.okhttp.ApiMonitorCallBack;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.MonitorBean;
import com.peldadex.sdk.impl.OneReporter;
import com.peldadex.sdk.report.ReporterAssetsUtils;
import com.peldadex.sdk.report.ReporterPlugins;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能介绍：埋点中台SDK，提供初始化，上报接口等逻辑<br/>
 */
public class ReportSDK {
    public static final String TAG = "ReportSDK";
    private static final int Report_anaylse_ot = 0;
    private static final int Report_anaylse_fb = 1;

    private static ReportSDK mInstance = null;

    /**
     * Null until init succeeds; after that, replaced only by updateConfig.
     */
    private ReportConfigs mConfigs = null;

    private Application mApplication;

    /**
     * Starts true, so once init has run events are delivered until setEnableReport(false) is
     * called.
     */
    private boolean enableReport = true;

    private boolean isInited = false;

    /**
     * Keyed by the integer IDs ReporterPlugins returns; it is a HashMap, so the order in which
     * plugins receive an event is not fixed.
     */
    private Map<Integer, IReporter> reporterPlugins = new HashMap<>();
    /**
     * Added to every event sent through the map-based onCustomEvent; setExtraParams replaces the
     * whole reference.
     */
    private Map<String, Object> extraParams = new HashMap<>();

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls all get the same
     * object.
     */
    public static ReportSDK getInstance() {
        synchronized (ReportSDK.class) {
            if (mInstance == null) {
                mInstance = new ReportSDK();
            }
        }
        return mInstance;
    }

    /**
     * Both the success and failure callbacks go through track with the matching flag, so every
     * monitored request becomes a monitor event for all plugins; the ping-domain callback returns
     * null.
     */
    private void initMonitor() {
        ApiMonitorManager.getInstance().init(mApplication, "YOUR_MONITOR_APP_ID" /*appId*/, null, 107061, "default", new ApiMonitorCallBack() {
            @Override
            public String getPingDomain() {
                Log.d(TAG, "[getPingDomain]");
                return null;
            }

            @Override
            public void onSuccessReport(ApiMonitorDataBean bean, NetState netState) {
                Log.d(TAG, "[onSuccessReport]");
                track(bean, true);
            }

            @Override
            public void onFailReport(ApiMonitorDataBean bean, NetState netState) {
                Log.d(TAG, "[onFailReport]");
                track(bean, false);
            }
        });
        // Turns off the monitor's own printing of collected data.
        ApiMonitorManager.setShowLog(false);// 数据是否打印
    }

    /**
     * putAll replaces any entry with the same key, and init is then called on every plugin in the
     * map, including entries that were already present.
     */
    private void initPlugins(Context context) {
        JSONObject assetsPlugin = ReporterAssetsUtils.obtainAssetsPlugin(context, "report_plugins.json");
        ReporterPlugins serverReporterPlugin = new ReporterPlugins(assetsPlugin);
        reporterPlugins.putAll(serverReporterPlugin.getReporterPlugins());
        for (Map.Entry<Integer, IReporter> next : reporterPlugins.entrySet()) {
            next.getValue().init(context, "", "", "");
        }
    }

    /**
     * Only OneReporter plugins receive the flag; other plugin types are skipped. It does nothing
     * before init or while reporting is disabled, which is why setEnableReport sends the flag
     * again when reporting is switched back on.
     */
    private void setCustomPrivacyPolicyAccepted(boolean accepted) {
        if (!isInited) {
            Log.e(TAG, "please call ReportSDK.init() first");
            return;
        }
        if (!enableReport) {
            Log.e(TAG, "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }
        for (Map.Entry<Integer, IReporter> next : reporterPlugins.entrySet()) {
            if (next.getValue() instanceof OneReporter) {
                ((OneReporter) next.getValue()).setCustomPrivacyPolicyAccepted(accepted);
            }
        }
    }

    /**
     * Copies each timing and address field of the monitor bean onto a MonitorBean. The IP list is
     * turned into an array only when present; otherwise null is passed.
     */
    private void track(ApiMonitorDataBean bean, boolean success) {
        MonitorBean.Builder builder = new MonitorBean.Builder()
                .setNetSdkVersion("3.12.12")
                .setRequestTime(bean.getDateTime())
                .setSuccess(success) // 是否成功
                .setResponseCode(bean.getNetCode())
                .setExceptionTag(bean.getErrorMsg()) // 相关错误信息写在exception_tag下
                .setScheme(bean.getScheme())
                .setHost(bean.getHost())
                .setPort(bean.getPort())
                .setPath(bean.getPath())
                .setIps(bean.getIps() == null ? null : bean.getIps().toArray(new String[bean.getIps().size()]))
                .setDnsLookupTime(bean.getDns())
                .setTcpConnectTime(bean.getConnect())
                .setHandshakeTime(bean.getHandShake())
                .setRequestDataSendTime(bean.getRequestDataSend())
                .setReceiveFirstByteTime(bean.getResponseFirstByte())
                .setReceiveAllByteTime(bean.getResponseAllByte())
                .setDuration(bean.getAllDuration());
        // Goes through the same init and enable checks as a monitor report sent from outside the
        // class.
        reportMonitorEvent(builder.build());
    }

    /**
     * 得到上下文
     */
    public Application getApplication() {
        return mApplication;
    }

    /**
     * 得到配置文件
     */
    public ReportConfigs getConfigs() {
        return mConfigs;
    }

    /**
     * Returns the live map, not a copy, so edits made by the caller affect later custom events.
     */
    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    /**
     * Returns the live map, so callers can add or remove plugins that later events will reach.
     */
    public Map<Integer, IReporter> getReporterPlugins() {
        return reporterPlugins;
    }

    /**
     * 初始化sdk
     */
    @SuppressWarnings("AlibabaPreferForOverloadExpression")
    public synchronized void init(Application application, ReportConfigs configs) {
        Log.i(TAG, TAG + " is isInited:" + isInited);
        if (isInited) {
            return;
        }
        // Null arguments throw before any other state is set, so the SDK stays uninitialised.
        if (application == null || configs == null) {
            isInited = false;
            throw new IllegalArgumentException("初始化参数错误,请检查后重试!!!");
        } else {
            // Empties the map so the plugin set after init comes only from initPlugins.
            if (!reporterPlugins.isEmpty()) {
                reporterPlugins.clear();
            }
            Log.d(TAG, "ReportConfigs -->" + configs.toString());
            // Set before the plugin and privacy steps, because setCustomPrivacyPolicyAccepted
            // returns early unless isInited is true.
            this.isInited = true;
            this.mConfigs = configs;
            this.mApplication = application;
            Analytics.init(mApplication);
            initPlugins(mApplication);
            initMonitor();
            // Runs after initPlugins so the OneReporter plugins exist to receive the flag; if
            // reporting was disabled before init, the flag is not sent here.
            setCustomPrivacyPolicyAccepted(configs.isCustomPrivacyPolicyAccepted());
            // 设置crash数据
            Analytics.track(BeanFactory.createCrash("165.0.0.0.9425"));
        }
    }

    /**
     * Returns false before init whatever the configs say; after init it reads the current
     * mConfigs.
     */
    public boolean isCustomPrivacyPolicyAccepted() {
        boolean result = false;
        if (!isInited) {
            Log.e(TAG, "please call ReportSDK.init() first");
            return false;
        }
        if (mConfigs != null) {
            result = mConfigs.isCustomPrivacyPolicyAccepted();
        }
        return result;
    }

    /**
     * @return true开启上报，false关闭上报
     */
    public boolean isEnableReport() {
        return enableReport;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * 自定义事件上报
     */
    public void onCustomEvent(String eventName, Map<String, Object> map) {
        if (!isInited) {
            Log.e(TAG, "please call ReportSDK.init() first");
            return;
        }
        if (!enableReport) {
            Log.e(TAG, "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }
        Log.e(TAG, TAG + " extraParams-->" + extraParams.toString());
        // Copies the caller's map, then adds extraParams on top, so an extra parameter replaces a
        // caller value with the same key. For example, map {level=3} with extraParams {level=5,
        // uid=a} gives {level=5, uid=a}. The caller's map is not modified, and a null map makes
        // putAll throw NullPointerException.
        Map<String, Object> result = new HashMap<>();
        result.putAll(map);
        result.putAll(extraParams);
        for (Map.Entry<Integer, IReporter> next : reporterPlugins.entrySet()) {
            next.getValue().reportCustom(eventName, result);
        }
    }

    /**
     * 利用jsonobject自定义事件上报
     */
    public void onCustomEvent(String eventName, JSONObject jsonObject) {
        if (!isInited) {
            Log.e(TAG, "please call ReportSDK.init() first");
            return;
        }
        if (!enableReport) {
            Log.e(TAG, "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }
        Log.e(TAG, TAG + " extraParams-->" + extraParams.toString());
        for (Map.Entry<Integer, IReporter> next : reporterPlugins.entrySet()) {
            next.getValue().reportCustom(eventName, jsonObject);
        }
    }

    /**
     * The caller's map goes to each plugin unchanged, without extraParams.
     */
    public void onLoginEvent(String eventName, boolean status, Map<String, Object> map) {
        if (!isInited) {
            Log.e(TAG, "please call ReportSDK.init() first");
            return;
        }
        if (!enableReport) {
            Log.e(TAG, "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }
        for (Map.Entry<Integer, IReporter> next : reporterPlugins.entrySet()) {
            next.getValue().reportLogin(eventName, status, map);
        }
    }

    /**
     * Every argument is passed unchanged to each plugin's reportPurchase; no currency, amount or
     * order values are checked here.
     */
    public void onPurchaseEvent(String eventName, String contentType, String contentId, int contentNum, String paymentChannel, String currency, int currencyAmount, String orderId, boolean status, Map<String, Object> map) {
        if (!isInited) {
            Log.e(TAG, "please call ReportSDK.init() first");
            return;
        }
        if (!enableReport) {
            Log.e(TAG, "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }
        for (Map.Entry<Integer, IReporter> next : reporterPlugins.entrySet()) {
            next.getValue().reportPurchase(eventName, contentType, contentId, contentNum, paymentChannel, currency, currencyAmount, orderId, status, map);
        }
    }

    /**
     * Takes no data; each plugin's reportQuit is called once, provided init has run and reporting
     * is enabled.
     */
    public void onQuitEvent() {
        if (!isInited) {
            Log.e(TAG, "please call ReportSDK.init() first");
            return;
        }
        if (!enableReport) {
            Log.e(TAG, "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }
        for (Map.Entry<Integer, IReporter> next : reporterPlugins.entrySet()) {
            next.getValue().reportQuit();
        }
    }

    /**
     * 注册事件上报
     */
    public void onRegisterEvent(String eventName, boolean status, Map<String, Object> map) {
        if (!isInited) {
            Log.e(TAG, "please call ReportSDK.init() first");
            return;
        }
        if (!enableReport) {
            Log.e(TAG, "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }
        for (Map.Entry<Integer, IReporter> next : reporterPlugins.entrySet()) {
            next.getValue().reportRegister(eventName, status, map);
        }
    }

    /**
     * 设置是否开启上报
     * 如果设置false，上报全部停止
     * 如果设置true，需要调用ReportSDK.init()方法
     *
     * @param enableReport true开启上报，false关闭上报
     */
    public void setEnableReport(boolean enableReport) {
        // This sets the flag and, after init, sends the privacy flag to the plugins when enabling.
        // Setting it to true does not run init, and events sent before
        // init are still dropped.
        this.enableReport = enableReport;
        if (enableReport && isInited && mConfigs != null) {
            setCustomPrivacyPolicyAccepted(mConfigs.isCustomPrivacyPolicyAccepted());
        }
    }

    /**
     * Stores the caller's map by reference, so the caller's later edits show up in events. A null
     * map makes the map-based onCustomEvent throw at putAll.
     */
    public void setExtraParams(Map<String, Object> map) {
        this.extraParams = map;
    }

    /**
     * 刷新配置
     */
    public void updateConfig(ReportConfigs configs) {
        Log.i(TAG, "updateConfig:" + isInited);
        // Read before mConfigs is replaced so the old and new values can be compared; before init
        // this is always false.
        boolean currentState = isCustomPrivacyPolicyAccepted();
        this.mConfigs = configs;
        initPlugins(mApplication);
        if (currentState != mConfigs.isCustomPrivacyPolicyAccepted()) {
            setCustomPrivacyPolicyAccepted(configs.isCustomPrivacyPolicyAccepted());
        }
    }

    /**
     * 上报 监控数据
     */
    public void reportMonitorEvent(MonitorBean bean) {
        // One combined check, so the log names both init and enable as possible reasons for
        // dropping the event.
        if (!isInited || !enableReport) {
            Log.e(TAG, "please call ReportSDK.init() or ReportSDK.getInstance().setEnableReport(true) first!!!");
            return;
        }
        // A null bean is logged and dropped, so plugins never receive null.
        if (bean == null) {
            Log.e(TAG, "reportMonitorEvent bean can not be null!!!");
            return;
        }
        for (Map.Entry<Integer, IReporter> next : reporterPlugins.entrySet()) {
            // Each plugin receives the success flag as a separate argument along with the whole
            // bean.
            next.getValue().reportMonitor(bean.isSuccess(), bean);
        }
    }

    public interface OnReportInitCallback {
        void onReportConfigsInited(int code, String jsonResult, String message);
    }
}
