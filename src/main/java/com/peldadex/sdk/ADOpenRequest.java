/*
 * Builds a JSON body of app, channel and device identifiers and posts it with
 * PeldaDexHttpUtils.sendEncPostNew on a background thread, then parses the reply. A reply with
 * code 1 carries a data string that is decrypted with the app private key into JSON holding
 * adChannelId, adAppID, adAppKey and initSession. When the current channel is not zero and
 * initSession is non-empty, the session is saved under pointSession in shared preferences. For
 * adChannelId 4, an ADReporter built from that app ID and key is then registered with
 * PeldaDexPoints. Nothing happens until startRequest is called.
 */
package com.peldadex.sdk;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.device.IdentifierManager;
import com.peldadex.sdk.plugin.PeldaDexPoints;
import com.peldadex.sdk.utils.RSAEncHelper;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.network.RequestResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the ad reporting config once on a new thread. A usable response registers an ADReporter
 * with PeldaDexPoints.
 */
public class ADOpenRequest implements Runnable {
    /**
     * parseData compares the current channel against this value and skips both the session save
     * and the plugin step when they are equal.
     */
    private final static int DEF_NO_AD = 0;//非广告渠道，默认
    /**
     * The only adChannelId from the decrypted data for which a reporter is registered.
     */
    private final static int AD_TT_ID = 4;
    private final static int AD_GDT_ID = 112;
    private final static String TAG = ADOpenRequest.class.getSimpleName();


    /**
     * Only a code of 1 is acted on. Any other code, or data that is empty or the literal text
     * null, leaves preferences and plugins untouched, and any exception is caught and logged here
     * rather than reaching run.
     */
    private void parseData(String responseData) {
        try {
            JSONObject joData = new JSONObject(responseData);
            int code = joData.optInt("code");
            if (code == 1) {
                String dataStr = joData.optString("data");
                // optString returns the text "null" for a JSON null value, so that literal counts
                // as no data too.
                if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("null")) {//data里有数据
                    //解密返回数据
                    dataStr = RSAEncHelper.decryptByPrivateKey(dataStr, PeldaDexSDK.getInstance().getAppPrikey());
                    Log.e("PeldaDexSDK", TAG + " dataStr" + dataStr);
                    // The decrypted text must itself be JSON. Fields that are absent fall back to
                    // 0 or an empty string through the opt getters.
                    JSONObject joResData = new JSONObject(dataStr);
                    int adChannelId = joResData.optInt("adChannelId");
                    String adAppID = joResData.optString("adAppID");
                    String adAppKey = joResData.optString("adAppKey");
                    String initSession = joResData.optString("initSession");
                    // Both conditions must hold. A zero channel or an empty initSession means
                    // neither the session nor a plugin is stored.
                    if (PeldaDexSDK.getInstance().getCurrChannel() != DEF_NO_AD && !TextUtils.isEmpty(initSession)) {
                        SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).putString("pointSession", initSession);//保存这个sessionid
                        // Example: adChannelId 4 saves the session and registers a reporter, while
                        // 112 or any other value saves the session but registers nothing.
                        switch (adChannelId) {
                            case AD_TT_ID:
                                // The builder is never given a channel id, so this reporter's
                                // getAdChannelId returns 0.
                                PeldaDexPoints.getInstance().registPlugin(new ADReporter.Builder(adAppID, adAppKey).create());
                                break;
                        }
                    } else {
                        Log.e("PeldaDexSDK", TAG + " current channel not advertise or sessionId is not avalible!!!");
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("PeldaDexSDK", TAG + " JSONException:" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PeldaDexSDK", TAG + " Exception:" + e.toString());
        }
    }

    @Override
    public void run() {
        // Runs on the thread created by startRequest, so the network call and the decryption stay
        // off the caller's thread.
        Log.e("PeldaDexSDK", TAG + " start open request ");
        String url = PathConstants.getInstance().getReporterConfigsUrl();//远程请求配置地址
        long currAppId = PeldaDexSDK.getInstance().getAppID();
        int currChannelId = PeldaDexSDK.getInstance().getCurrChannel();
        int currSubChannelId = PeldaDexSDK.getInstance().getSubChannel();
        String channelConfigDescId = PeldaDexSDK.getInstance().getChannelConfigDescId();
        String sdkVersionCode = PeldaDexSDK.getInstance().getSDKVersionCode();
        String osVersion = DeviceUtils.sOsVersion;

        String deviceType = DeviceUtils.sUniqueID;
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        String deviceId = DeviceUtils.getDeviceId(PeldaDexSDK.getInstance().getApplication());
        String androidId = DeviceUtils.sAndroidId;
        String macId = DeviceUtils.sMacAddress;
        String serialId = DeviceUtils.sUniqueID;
        // The OAID and device ID are read through the application held by PeldaDexSDK, which must
        // already be set.
        String oaid = IdentifierManager.getOAID(PeldaDexSDK.getInstance().getApplication());
        String did = DeviceUtils.getDeviceId(PeldaDexSDK.getInstance().getApplication());

        // A JSONException while filling fields is only printed, and the request is still sent with
        // the fields put so far.
        JSONObject joData = new JSONObject();
        try {
            joData.put("appID", currAppId);//游戏ID
            joData.put("channelID", currChannelId);
            joData.put("subChannelID", currSubChannelId);//表示采买渠道类型
            joData.put("channelConfigDescId", channelConfigDescId);
            joData.put("sdkVersionCode", sdkVersionCode);
            // extension, deviceType and area are fixed values and are not read from the device.
            joData.put("extension", "extra_data");
            joData.put("deviceType", "android");
            joData.put("osVersion", osVersion);
            joData.put("device", deviceType);
            joData.put("manufacturer", manufacturer);
            joData.put("wifiName", deviceId);
            joData.put("androidId", androidId);
            joData.put("mac", macId);
            joData.put("sydid", serialId);
            joData.put("oaid", oaid);
            joData.put("did", did);
            joData.put("area", "CN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null or non-JSON response ends in one of parseData's catch blocks.
        // parseData reads the reply's envelope {code, data} itself, so the raw reply is passed on.
        RequestResult result = PeldaDexHttpUtils.sendEncPostNew(url, joData);
        String responseData = result == null ? null : result.getContent();
        parseData(responseData);
    }

    /**
     * Each call starts one more thread, which runs the same request on this instance.
     */
    void startRequest() {
        new Thread(this).start();
    }
}
