/*
 * Builds the signed, encrypted request body for the global config call, maps server env names to
 * local region settings, and decides how the SDK starts for a given area.
 * createOpenV2RequestParame gathers app and device identifiers through createOpenV2Params and
 * RSA-encrypts them with the app public key. It then wraps them with appid, timestamp and nonce,
 * and signs that wrapper with generateSign. openV2Init starts the SDK at once for CN and for named
 * areas, but for GLOBAL it first runs an OpenV2Request and starts the SDK on the UI thread after
 * the result arrives. The stored region is shared through PREF_KEY_OPENV2_ENV and read back by
 * getPrefRegion.
 */
package com.peldadex.sdk.utils.open;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.SDKSettings;
import com.peldadex.sdk.PeldaDexArea;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.device.IdentifierManager;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.RSAEncHelper;
import com.peldadex.sdk.utils.SharedPreferenceUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenV2Utils {
    /**
     * Plain lexicographic String order, so key sorting is case-sensitive and uppercase letters
     * sort before lowercase ones.
     */
    private static Comparator<String> ascendingComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    };

    // 是否获取了openv2 数据。
    public static boolean isOpenV2Finish = false;


    public static final String OPENV2_URL = "https://gsdk.mgp.mi.com/u8server/";
    /**
     * Preference key that holds both a server-derived region and a manually chosen area name.
     */
    public static final String PREF_KEY_OPENV2_ENV = "pref_key_openv2_env";

    /**
     * Returns null when the SDK has no Application yet or when any put throws. Most values are
     * read from DeviceUtils static fields, so they reflect whatever those fields hold at call
     * time.
     */
    private static JSONObject createOpenV2Params() {
        Application app = PeldaDexSDK.getInstance().getApplication();
        if (app == null) {
            return null;
        }


        String sdkversioncode = String.valueOf(107010);
        String os_version = DeviceUtils.sOsVersion;
        String devicename = DeviceUtils.acquireDeviceName();
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String ssid = DeviceUtils.getSSID(app);
        String androidid = DeviceUtils.sAndroidId;
        String mac = DeviceUtils.sMacAddress;
        String imei = DeviceUtils.sImei;
        String taid = DeviceUtils.sUniqueID;
        String oaid = IdentifierManager.getOAID(app);
        String region = DeviceUtils.sRegion;

        JSONObject json = new JSONObject();
        try {
            json.put("appID", PeldaDexSDK.getInstance().getAppID());
            json.put("channelID", PeldaDexSDK.getInstance().getCurrChannel());
            // subChannelID is sent as a string, while appID keeps the numeric type that getAppID
            // returns.
            json.put("subChannelID", String.valueOf(PeldaDexSDK.getInstance().getSubChannel()));
            json.put("channelConfigDescId", PeldaDexSDK.getInstance().getChannelConfigDescId());
            json.put("sdkVersionCode", sdkversioncode);


            json.put("extension", "");
            json.put("deviceType", "android");
            json.put("osVersion", os_version);
            json.put("device", devicename);
            json.put("manufacturer", manufacturer);
            json.put("wifiName", ssid);
            json.put("androidId", androidid);

            json.put("mac", mac);
            json.put("sydid", taid);

            // OAID
            json.put("oaid", oaid);

            // DEVICE ID.
            json.put("did", imei);
            json.put("area", region);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("PeldaDexSDK", "PointProxy setup default configs for exception-->" + e.toString());
            json = null;
        }
        return json;

    }

    /**
     * 创建OPENV2的请求参数。
     */
    public static String createOpenV2RequestParame() {
        // A null from createOpenV2Params propagates, so callers receive null instead of a body.
        JSONObject params = createOpenV2Params();
        if (params == null) {
            return null;
        }

        String appId = PeldaDexSDK.getInstance().getAppID() + "";
        String appKey = PeldaDexSDK.getInstance().getAppKey();
        String appPubkey = PeldaDexSDK.getInstance().getAppPubkey();
        // Only the app and device payload is encrypted; the wrapper fields below stay readable and
        // are covered by the signature.
        String data = RSAEncHelper.encryptByPublicKey(params.toString(), appPubkey);
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("data", data);
            json.put("timestamp", System.currentTimeMillis());
            // nonce reads the clock separately from timestamp, so its number can differ from
            // timestamp by a millisecond.
            json.put("nonce", System.currentTimeMillis() + "sdk");
            // sdkVersion carries the Android OS release string, not the SDK version code sent
            // inside data.
            json.put("sdkVersion", Build.VERSION.RELEASE);
            // The argument is evaluated before put, so generateSign sees only the five fields
            // added above and no sign key yet.
            json.put("sign", generateSign(appKey, json));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return json.toString();
    }

    /**
     * Signs every non-"sign" key with a non-empty value, sorted ascending, as key=value joined by
     * "&", with appKey appended directly, then MD5. Example:
     * "appid=1&data=X&nonce=5sdk&sdkVersion=13&timestamp=5" + appKey. Returns "" if appKey is
     * empty.
     */
    private static String generateSign(String appKey, JSONObject json) {
        String sb = "";

        if (TextUtils.isEmpty(appKey) || null == json) return sb;
        Map<String, String> contentMap = new HashMap<>();

        Iterator<String> jsonKeys = json.keys();
        String key = null, val = null;
        try {

            while (jsonKeys.hasNext()) {
                key = jsonKeys.next();
                // Values are converted with toString, so the timestamp long appears as its decimal
                // digits in the signed text.
                val = json.get(key).toString();

                // 过滤sign.
                if (!"sign".equals(key) && !TextUtils.isEmpty(val))
                    contentMap.put(key, val);
            }
            // The TreeMap fixes the order, so the result does not depend on the iteration order of
            // json.keys.
            Map<String, String> sortedContentMap = new TreeMap<>(ascendingComparator);
            sortedContentMap.putAll(contentMap);
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : sortedContentMap.entrySet()) {
                if (!"sign".equalsIgnoreCase(entry.getKey()) && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    stringBuilder.append(entry.getKey());
                    stringBuilder.append("=");
                    stringBuilder.append(entry.getValue());
                    stringBuilder.append("&");
                }
            }
            // Drops the trailing "&" so appKey is appended directly after the last value.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            stringBuilder.append(appKey);
            sb = EncryptUtils.md5(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * Returns null before the SDK has an Application; otherwise it returns whatever
     * SharedPreferenceUtil holds for the key.
     */
    public static String getPrefRegion() {
        if (PeldaDexSDK.getInstance().getApplication() == null) {
            return null;
        }
        return SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).getString(PREF_KEY_OPENV2_ENV);
    }


    /**
     * OpenV2初始化
     *
     * @param activity：当前的活动activity。
     */
    public static void openV2Init(final Activity activity, PeldaDexArea area) {

        // 国内的.
        if (area == PeldaDexArea.CN) {
            // CN skips the network step and passes null settings.
            PeldaDexSDK.getInstance().setupSDK(activity, null);
            return;
        }


        // 全球通用。
        if (area == PeldaDexArea.GLOBAL) {
            final long appId = PeldaDexSDK.getInstance().getAppID();
            final String appKey = PeldaDexSDK.getInstance().getAppKey();
            OpenV2Request openv2Request = new OpenV2Request();
            // The SDK starts only after the request reports back, whatever its result code,
            // including a network failure.
            openv2Request.startRequest(new XMOpenV2ResultListener() {
                @Override
                public void onResult() {

                    // onResult arrives on the request's worker thread, so setup is posted to the
                    // UI thread of the given activity.
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("PeldaDexSDK", "openv2 onResult start");
                                    SDKSettings settings = new SDKSettings.Builder()
                                            .create();
                                    PeldaDexSDK.getInstance().setupSDK(activity, settings);
                                    Log.d("PeldaDexSDK", "openv2 onResult end");
                                }
                            }
                    );


                }
            });
            return;

        }

        // 其它地区。

        SharedPreferenceUtil.getInstance(activity).putString(OpenV2Utils.PREF_KEY_OPENV2_ENV, area.toString());
        // 手动设置。
        final long appId = PeldaDexSDK.getInstance().getAppID();
        final String appKey = PeldaDexSDK.getInstance().getAppKey();
        // For other areas the area's own toString was stored above as the region, so there is no
        // server lookup and setup runs at once on the caller's thread.
        SDKSettings settings = new SDKSettings.Builder()
                .create();
        PeldaDexSDK.getInstance().setupSDK(activity, settings);
    }

    /**
     * Returns null for empty or unrecognised names; "ali-sgp" and "staging" both map to SG.
     */
    public static String serverEnvToLocalEnv(String serverEnv) {
        String ret = null;
        if (!TextUtils.isEmpty(serverEnv)) {

            if (TextUtils.equals(serverEnv, "aws-mb")) {
                ret = SDKSettings.EnvConfig.IN.toString();
            } else if (TextUtils.equals(serverEnv, "ksru-mos")) {
                ret = SDKSettings.EnvConfig.RU.toString();
            } else if (TextUtils.equals(serverEnv, "aws-de")) {
                ret = SDKSettings.EnvConfig.EU.toString();
            } else if (TextUtils.equals(serverEnv, "aws-or1")) {
                ret = SDKSettings.EnvConfig.US.toString();
            } else if (TextUtils.equals(serverEnv, "ali-sgp") || TextUtils.equals(serverEnv, "staging")) {
                ret = SDKSettings.EnvConfig.SG.toString();
            }
        }

        return ret;
    }

}
