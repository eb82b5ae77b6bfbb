/*
 * Builds the full request addresses for the SDK's server calls by joining one shared base URL with
 * the path suffixes from EnvConstants. init must run first: it takes the server URL from the SDK
 * parameters, lets the debug host replace it when EnvConstants.IS_DEBUG is true, and strips
 * trailing slashes. The page addresses, the privacy submit address and the global config address
 * come straight from EnvConstants and do not depend on init. A static list marks which paths count
 * as v3 calls without data.
 */
package com.peldadex.sdk.constants;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.SDKParams;
import com.peldadex.sdk.PeldaDexSDK;

import java.util.ArrayList;
import java.util.List;

public class PathConstants {

    private static PathConstants mInstance = null;

    /**
     * Null until init or setBaseUrl runs; the getters concatenate it as is, so before then they
     * return strings starting with "null".
     */
    private String baseUrl;

    /**
     * Creates the shared instance on the first call under a class lock; later calls return that
     * same object.
     */
    public static PathConstants getInstance() {
        if (mInstance == null) {
            synchronized (PathConstants.class) {
                if (mInstance == null) mInstance = new PathConstants();
            }
        }
        return mInstance;
    }

    /**
     * Paths checked by isV3NoDataUrl, added once when the class loads.
     */
    public static List<String> mV3NoDataUrlMap = new ArrayList<>();

    static {
        mV3NoDataUrlMap.add(EnvConstants.URL_PATH_STOREGAMEARCHIVE_V3);
        mV3NoDataUrlMap.add(EnvConstants.URL_PATH_NEW_HAD_STOREGAMEARCHIVE_V3);
    }

    public static boolean isV3NoDataUrl(String url) {
        boolean isContain = false;
        for (String string : mV3NoDataUrlMap) {
            if (!TextUtils.isEmpty(url) && url.contains(string)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public void init() {
        SDKParams sdkParams = PeldaDexSDK.getInstance().getSDKParams();
        if(sdkParams != null){
            baseUrl = sdkParams.getString("PeldaDexSERVER_URL");
        }
        Log.e("PeldaDexSDK", "PRE SERVER FROM CONFIG: " + baseUrl);
        // The debug host wins even when the config supplied a value.
        if (EnvConstants.IS_DEBUG) {
            baseUrl = EnvConstants.PeldaDex_HOST_BASE;
            Log.e("PeldaDexSDK", "DEBUG SERVER TAKE EFFECT: " + baseUrl);
        }
        // Stops before any address is built on a missing host; this also covers a debug file that
        // lacks the server key.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("SERVER ERROR FOR baseUrl is null !!!");
        }
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Stores the value as given, without the empty check or slash trimming that init applies.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAuthUrl() {
        return baseUrl + EnvConstants.URL_PATH_GET_TOKEN_V3;
    }

    /**
     * Uses the fixed global host, so it works before init.
     */
    public String getGlobalConfigsUrl() {
        return EnvConstants.PeldaDex_GLOBAL_BASE + EnvConstants.URL_PATH_OPEN_V2;
    }

    /**
     * Same path as the global call, but on the configured host.
     */
    public String getReporterConfigsUrl() {
        return baseUrl + EnvConstants.URL_PATH_OPEN_V2;
    }

    public String getCanTouristLoginUrl() {
        return baseUrl + EnvConstants.URL_PATH_CAN_TOURIST_LOGIN;
    }

    public String getTouristLoginUrl() {
        return baseUrl + EnvConstants.URL_PATH_TOURIST_LOGIN_V3;
    }

    public String getTouristBindUrl() {
        return baseUrl + EnvConstants.URL_PATH_TOURIST_BIND_V3;
    }

    public String getUserDetailsUrl() {
        return baseUrl + EnvConstants.URL_PATH_QUERY_USER_DETAILS;
    }

    public String getPrivateGrantUrl() {
        return baseUrl + EnvConstants.URL_PATH_PRIVATE_GRANT;
    }

    public String getGiftCodeUrl() {
        return baseUrl + EnvConstants.URL_PATH_EXCHANGEGIFTCODE_V3;
    }

    public String getLoadLatestGameArchiveUrl() {
        return baseUrl + EnvConstants.URL_PATH_LOADLATESTGAMEARCHIVE_V3;
    }

    public String getNewLoadLatestGameArchiveUrlV3() {
        return baseUrl + EnvConstants.URL_PATH_NEW_LOAD_STOREGAMEARCHIVE_V3;
    }

    public String getStoreGameArchiveUrl() {
        return baseUrl + EnvConstants.URL_PATH_STOREGAMEARCHIVE_V3;
    }

    public String getNewGetStoreGameArchiveUrlV3() {
        return baseUrl + EnvConstants.URL_PATH_NEW_GET_STOREGAMEARCHIVE_V3;
    }

    public String getNewhadStoreGameArchiveV3() {
        return baseUrl + EnvConstants.URL_PATH_NEW_HAD_STOREGAMEARCHIVE_V3;
    }

    public String getOrderCreatedUrl() {
        return baseUrl + EnvConstants.URL_PATH_PAY_GET_ORDERID_V3;
    }

    public String getAddGameRoleInfoUrl() {
        return baseUrl + EnvConstants.URL_PATH_ADD_GAME_ROLE_INFO;
    }

    public String getKrvConfigUrl() {
        return baseUrl + EnvConstants.URL_PATH_KRV_CONFIG_V3;
    }

    public String getOrderCompletedUrl() {
        return baseUrl + EnvConstants.URL_PATH_PAY_COMPLETE;
    }

    public String getProductList() {
        return baseUrl + EnvConstants.URL_GAME_PRODUCTLIST;
    }

    /**
     * The page getters return the EnvConstants values, which may be the debug file's overrides.
     */
    public String openPagePrivacy() {
        return EnvConstants.PAGE_SDK_PRIVACY;
    }

    public String openPageContactUs() {
        return EnvConstants.PAGE_SDK_CONTACT_US;
    }

    public String openPageIMService() {
        return EnvConstants.PAGE_SDK_IM_SERVICE;
    }

    public String openPageFAQ() {
        return EnvConstants.PAGE_SDK_FAQ;
    }

    public String openPageFeedback() {
        return EnvConstants.PAGE_SDK_FEEDBACK;
    }

    public String getSubmitPrivacyUrl() {
        return EnvConstants.URL_SUBMIT_PRIVACY;
    }
}
