/*
 * Works out the SDK server addresses from the sdk_locale_settings.json asset when a settings
 * object is built. The constructor copies the builder values and runs setupConfigs. That method
 * picks an asset entry by the given EnvConfig, or, when none is given, by a saved region, then the
 * device region, then by searching each entry's location list. No match, or region IN, falls back
 * to the SG entry. The chosen entry's target array supplies baseUrl and channelBaseUrl, and
 * refreshPathConfigs gives the base URL, or a debug host, to PathConstants. The process requires
 * PeldaDexSDK to already hold an Application, and CN skips it entirely.
 */
package com.peldadex.sdk;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.constants.EnvConstants;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.open.OpenV2Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据环境或当前Region，从本地配置中获取SDK server 地址
 */
public class SDKSettings {
    /**
     * Key in each top-level asset entry for the list of region codes that entry serves, used when
     * the region is not itself a top-level key.
     */
    public final static String LOCAL_SETTING_LOCATION = "location";
    /**
     * Key for the entry's array of server URLs.
     */
    public final static String LOCAL_SETTING_TARGET = "target";
    public final static String LOCAL_SAVED_REGION = OpenV2Utils.PREF_KEY_OPENV2_ENV; // the env OpenV2 saved
    /**
     * Positions in the target array: index 0 holds the API base URL and index 1 the channel URL.
     */
    public final static int BASE_TARGET_INDEX = 0;
    public final static int CHANNEL_TARGET_INDEX = 1;
    /**
     * ⚠️接口地址
     */
    public String baseUrl = null;
    /**
     * ⚠️游戏渠道地址
     */
    public String channelBaseUrl = null;
    /**
     * May be null on input, which means the region is detected; setupConfigs replaces it with the
     * entry actually used, such as SG after a fallback.
     */
    public EnvConfig env;
    //是否是国际版
    public boolean globalApp;
    //是否需要静默游客注册
    public boolean needTouristLoginQuietly;

    /**
     * Resolution runs in the constructor. setupConfigs then replaces the builder's
     * needTouristLoginQuietly with PeldaDexSDK's value.
     */
    public SDKSettings(Builder builder) {
        globalApp = builder.globalApp;
        env = builder.env;
        needTouristLoginQuietly = builder.needTouristLoginQuietly;
        setupConfigs();
    }

    /**
     * Joins the asset's lines without separators and parses the result. Read errors are printed,
     * and any text read so far is still parsed. A parse failure returns null, which setupConfigs
     * turns into an exception.
     */
    private JSONObject getAssetsJson(Application app, String path) {
        BufferedReader reader = null;
        InputStream is = null;
        StringBuilder result = new StringBuilder();
        try {
            is = app.getAssets().open(path);
            reader = new BufferedReader(new InputStreamReader(is));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        JSONObject object = null;
        try {
            object = new JSONObject(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * location is only logged: -1 marks the SG fallback and CHANNEL_TARGET_INDEX a matched entry.
     * In debug builds the debug host is used instead of baseUrl, with one trailing slash removed;
     * if the debug host is empty, PathConstants is left unchanged.
     */
    private void refreshPathConfigs(int location, String region, String baseUrl) {
        Log.e("PeldaDexSDK", "SDKSettings PRO index = " + location);
        Log.e("PeldaDexSDK", "SDKSettings PRO location = " + region);
        Log.e("PeldaDexSDK", "SDKSettings PRO env = " + env);
        Log.e("PeldaDexSDK", "SDKSettings PRO baseUrl = " + getBaseUrl());
        Log.e("PeldaDexSDK", "SDKSettings PRO channelBaseUrl = " + getChannelBaseUrl());
        Log.e("PeldaDexSDK", "CHECK DEBUG ENABLE: " + EnvConstants.IS_DEBUG);
        if (EnvConstants.IS_DEBUG) {
            String debug = EnvConstants.PeldaDex_HOST_BASE;
            if (!TextUtils.isEmpty(debug)) {
                if (debug.endsWith("/")) {
                    debug = debug.substring(0, debug.length() - 1);
                }
                Log.e("PeldaDexSDK", "DEBUG SERVER TAKE EFFECT: " + debug);
                PathConstants.getInstance().setBaseUrl(debug);
            }
        } else {
            Log.e("PeldaDexSDK", "CONFIG SERVER refresh PathConstants: " + baseUrl);
            PathConstants.getInstance().setBaseUrl(baseUrl);
        }
    }

    @SuppressWarnings("AlibabaPreferForOverloadExpression")
    private void setupConfigs() {
        // Overrides the builder value before the CN check, so it applies even when no URL is
        // resolved.
        needTouristLoginQuietly = PeldaDexSDK.getInstance().isTourisQuietly();
        Log.e("PeldaDexSDK", "needTouristLoginQuietly:" + needTouristLoginQuietly);
        // For CN, baseUrl and channelBaseUrl stay null and PathConstants is not updated.
        if (env == EnvConfig.CN) {
            Log.e("PeldaDexSDK", "Current PeldaDexArea no need to config env!!!");
            return;
        }
        Application app = PeldaDexSDK.getInstance().getApplication();
        JSONObject object = getAssetsJson(app, "sdk_locale_settings.json");
        // This throw is outside the try below, so a missing or unparseable asset makes the
        // constructor fail.
        if (object == null) {
            throw new IllegalArgumentException("READ FILE = sdk_locale_settings.json ERROR");
        }
        try {
            String region;
            JSONArray targets = null;
            // An explicit env must be a top-level key. The throw for a missing key is inside the
            // try, so the catch at the end only prints it, and the object is built with null URLs.
            if (env != null) {
                region = env.toString();
                JSONObject target = object.optJSONObject(env.toString());
                if (target == null) {
                    throw new IllegalArgumentException("EnvConfig = " + env.toString() + " NOT EXIST!!! ");
                }
                targets = target.optJSONArray(LOCAL_SETTING_TARGET);
            } else {
                // A saved region takes priority; the device region is used only when the saved
                // value is empty.
                region = SharedPreferenceUtil.getInstance(app).getString(LOCAL_SAVED_REGION);
                if (TextUtils.isEmpty(region)) {
                    region = DeviceUtils.sRegion;
                }
                if (region == null) {
                    throw new IllegalArgumentException("DeviceUtils sRegion can not be NULL!!!");
                }
                // A direct key match also sets env through EnvConfig.valueOf, so the key must
                // equal an enum name; any other key throws, and the catch below handles it.
                JSONObject localSetting = object.optJSONObject(region);
                if (localSetting != null) {
                    targets = localSetting.optJSONArray(LOCAL_SETTING_TARGET);
                    env = EnvConfig.valueOf(region);
                } else {
                    // Searches every entry's location list for the region. break leaves only the
                    // inner loop, so a later matching entry replaces the targets and env of an
                    // earlier one.
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        localSetting = object.optJSONObject(key);
                        JSONArray locations = localSetting.optJSONArray(LOCAL_SETTING_LOCATION);
                        for (int j = 0; j < locations.length(); j++) {
                            String location = locations.getString(j);
                            if (TextUtils.equals(location, region)) {
                                targets = localSetting.optJSONArray(LOCAL_SETTING_TARGET);
                                env = EnvConfig.valueOf(key);
                                break;
                            }
                        }
                    }
                }
            }
            // Falls back to SG when nothing matched or the region is IN. For example, region IN
            // ends up with SG's target URLs and env SG even if an IN entry exists.
            if (targets == null || TextUtils.equals(region, EnvConfig.IN.toString())) {
                Log.e("PeldaDexSDK", "NO TARGET FOUND, DEFAULT -> " + region);
                JSONObject localSetting = object.getJSONObject(EnvConfig.SG.toString());
                env = EnvConfig.SG;
                targets = localSetting.getJSONArray(LOCAL_SETTING_TARGET);
                baseUrl = targets.getString(BASE_TARGET_INDEX);
                channelBaseUrl = targets.getString(CHANNEL_TARGET_INDEX);
                refreshPathConfigs(-1, region, baseUrl);
            } else {
                // Matched path: both URLs come from the chosen entry's target array, and env was
                // already set to that entry.
                baseUrl = targets.getString(BASE_TARGET_INDEX);
                channelBaseUrl = targets.getString(CHANNEL_TARGET_INDEX);
                refreshPathConfigs(CHANNEL_TARGET_INDEX, region, baseUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getChannelBaseUrl() {
        return channelBaseUrl;
    }

    public EnvConfig getEnv() {
        return env;
    }

    public boolean isGlobalApp() {
        return globalApp;
    }

    public boolean isNeedTouristLoginQuietly() {
        return needTouristLoginQuietly;
    }

    /**
     * Names must match top-level keys in the asset for valueOf and optJSONObject lookups to
     * succeed.
     */
    public enum EnvConfig {
        IN,
        SG,
        RU,
        EU,
        US,
        CN,
    }

    /**
     * Defaults are env null, which triggers region detection, and both flags false;
     * needTouristLoginQuietly is overridden in setupConfigs whatever its value.
     */
    public static class Builder {

        private EnvConfig env = null;
        private boolean globalApp = false;
        private boolean needTouristLoginQuietly = false;

        public Builder() {
        }

        public SDKSettings create() {
            return new SDKSettings(this);
        }

        public Builder setEnv(EnvConfig env) {
            this.env = env;
            return this;
        }

        public Builder setGlobalApp(boolean globalApp) {
            this.globalApp = globalApp;
            return this;
        }

        public Builder setNeedTouristLoginQuietly(boolean needTouristLoginQuietly) {
            this.needTouristLoginQuietly = needTouristLoginQuietly;
            return this;
        }
    }
}
