/*
 * Keeps the current CnConfigs for the whole process. initConfigs installs an empty instance and
 * starts a background fetch, whose parsed result later replaces it. Every getter dereferences
 * mConfigs, so initConfigs must run before any of them. The class also combines the server flags
 * with locally stored user choices to decide whether the real-name or minor-guardian prompt is
 * needed. It reports privacy acceptance to the server until two successful reports are recorded.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.utils.DeviceHelper;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CnConfigsManager {
    private static CnConfigsManager mInstance;
    /**
     * It is volatile so that the swap made on the pool thread in getData becomes visible to
     * callers on other threads.
     */
    private volatile CnConfigs mConfigs;
    /**
     * This mirrors the persisted privacy_update_count: it is read before each report and
     * incremented only after a successful one.
     */
    private static int privacyCounter = 0;

    /**
     * The request runs on the SDK thread pool, and the response is parsed into a new CnConfigs
     * that then replaces mConfigs. Getters called before it arrives see empty lists and default
     * flags. An empty response is only logged.
     */
    private void getData() {
        long appId = MiGameSdk.getInstance().getAppId();
        final JSONObject params = new JSONObject();
        try {
            params.put("appid", appId);
            params.put("sdkVersion", "1.7.6.1");
        } catch (JSONException e) { e.printStackTrace(); }
        SdkUtils.getThreadPool().submit(new Runnable() {
            public void run() {
                String s = HttpSender.httpSyncPost(UrlPath.getInstance().fetchConfigs(), params);
                if (TextUtils.isEmpty(s)) Log.e("MiGameSDK", "配置数据获取失败");
                else {
                    try {
                        JSONObject json = new JSONObject(s);
                        CnConfigs configs = new CnConfigs();
                        configs.parseData(json);
                        mConfigs = configs;
                    } catch (JSONException e) { e.printStackTrace(); }
                }
            }
        });
    }

    public static CnConfigsManager getInstance() {
        if (mInstance == null)
            mInstance = new CnConfigsManager();
        return mInstance;
    }

    public void browsePrivacyH5(Context ctx) {
        Intent intent = new Intent(ctx, WebviewActivity.class);
        intent.putExtra("url", UrlPath.getInstance().getPrivacyDetailsPage());
        ctx.startActivity(intent);
    }

    public List<Integer> getBindTipIntervals() {
        return mConfigs.getBindTipIntervals();
    }

    public long getCurrentTime() {
        long serverNowTime = mConfigs.getServerNowTime();
        // It falls back to the device clock while the fetch is pending or when the response lacked
        // serverNowTime, since both leave the value at 0.
        return serverNowTime == 0 ? System.currentTimeMillis() : serverNowTime;
    }

    public Map<String, JSONObject> getDialogTips() {
        return mConfigs.getDialogConfigTips();
    }

    public List<MiChannel> getMobileChannels() {
        return mConfigs.getMobileChannels();
    }

    public void initConfigs() {
        // The empty instance is installed first, so the getters return empty lists and false
        // flags, not a null dereference, while the request is in flight.
        this.mConfigs = new CnConfigs();
        getData();
    }

    public boolean isMinorGuardianNeeded() {
        // The server flag gates the prompt. Once it is on, the stored state defaults to true, so
        // the prompt stays needed until something stores false.
        if (!mConfigs.isMinorGuardianConfig()) return false;
        return SharedPreferencesUtil.getInstance().getBoolean("minor_guardian_state", true);
    }

    public boolean isPrivacyAccepted() {
        // SDKApplyUtils.applyPrivacy writes this key: true on accept and false on decline. It
        // reads false when the user has never answered.
        return SharedPreferencesUtil.getInstance().getBoolean("privacy_accept_state", false);
    }

    public boolean isRealnameNeeded() {
        if (!mConfigs.isRealnameNotifyConfig()) return false;
        // SDKApplyUtils stores false under this key when the user accepts the real-name notice,
        // which turns the prompt off for later calls.
        return SharedPreferencesUtil.getInstance().getBoolean("realname_notify_state", true);
    }

    /**
     * Only acceptance is reported, and false returns at once. A stored count of 2 or more sends
     * nothing; counts 0 and 1 each allow one more report.
     */
    public void updatePrivacyStatus(boolean newState) {
        int accepted = 2; //拒绝
        if (newState) {
            privacyCounter = SharedPreferencesUtil.getInstance().getInt("privacy_update_count", 0);
            if (privacyCounter >= 2) return; //接受上限
        }
        else return;

        long userId = 0L;
        String token = "";
        MiToken oAuth = MiToken.getInstance();
        // Without a logged-in user, the userId and token fields are left out of the request
        // instead of being sent empty.
        if (oAuth != null) {
            userId = oAuth.getUserId();
            token = oAuth.getServerToken();
        }

        long appId = MiGameSdk.getInstance().getAppId();
        if (newState) accepted = 1; //接受

        final JSONObject params = new JSONObject();
        try {
            if (userId != 0) params.put("userId", userId);
            if (!TextUtils.isEmpty(token)) params.put("token", token != null ? token : "");
            params.put("appid", appId);
            params.put("collectAuthorization", accepted);
            DeviceHelper.deviceStamp(params);
        } catch (JSONException e) { e.printStackTrace(); }

        SdkUtils.getThreadPool().submit(new Runnable() {
            public void run() {
                // Only an api code of 1 counts as success. Any other code leaves the stored count
                // unchanged, so a later call sends the report again.
                if (HttpSender.syncPostForResult(UrlPath.getInstance().reportPrivacyUrl(), params).getmApiCode() == 1) {
                    Log.e("MiGameSDK", "update privacy success");
                    privacyCounter++;
                    SharedPreferencesUtil.getInstance().saveInt("privacy_update_count", privacyCounter);
                }
            }
        });
    }
}
