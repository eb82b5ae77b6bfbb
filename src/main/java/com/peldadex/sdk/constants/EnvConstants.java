/*
 * Holds the server path suffixes and page addresses the SDK calls, plus a nested helper that
 * decides once, at class load, whether a debug environment file may replace the defaults. The
 * helper reads the file only when the app is debuggable and a hidden properties file sits in the
 * app's external files directory. When it does, it takes the server host and page addresses from
 * that file. The public host, page and debug fields copy the helper's values when this class
 * initializes, so the application must be reachable through the SDK singleton before any of them
 * is first read for an override to apply.
 */
package com.peldadex.sdk.constants;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class EnvConstants {

    /**
     * Fixed host for the global open_v2 config call; unlike the host and pages below, it is never
     * swapped by the debug file.
     */
    public static final String PeldaDex_GLOBAL_BASE = "https://api.gamesdk.example/u8server";

    /** 用户登录 URL_PATH */
    public static final String URL_PATH_GET_TOKEN =  "/user/getToken";

    public static final String URL_PATH_GET_TOKEN_V3 = "/user/getToken_v3";

    public static final String URL_PATH_OPEN_V2 = "/sdk/open_v2";

    /** 用户游客登录 URL_PATH */
    public static final String URL_PATH_TOURIST_LOGIN = "/user/touristLogin";

    public static final String URL_PATH_TOURIST_LOGIN_V3 = "/user/touristLogin_v3";

    /** 查询是否可以游客登录 URL_PATH */
    public static final String URL_PATH_CAN_TOURIST_LOGIN = "/user/canTouristLogin";

    /** 游客绑定账号 URL_PATH */
    public static final String URL_PATH_TOURIST_BIND = "/user/touristBind";

    public static final String URL_PATH_TOURIST_BIND_V3 = "/user/touristBind_v3";

    /** 私人授权 URL_PATH */
    public static final String URL_PATH_PRIVATE_GRANT = "/user/privateGrant_v2";

    /** 查询用户详细信息 URL_PATH */
    public static final String URL_PATH_QUERY_USER_DETAILS = "/user/queryUserDetailMsg";

    /** 兑换礼包码 URL_PATH */
    public static final String URL_PATH_EXCHANGEGIFTCODE_V3 = "/user/exchangeGiftCode_v3";

    /** 游戏登录加载存档 URL_PATH */
    public static final String URL_PATH_LOADLATESTGAMEARCHIVE_V3 = "/user/loadLatestGameArchive_v3";

    public static final String URL_PATH_NEW_LOAD_STOREGAMEARCHIVE_V3 = "/user/getLoadLatestGameArchiveUrl_v3";

    /** 存储游戏存档 URL_PATH */
    public static final String URL_PATH_STOREGAMEARCHIVE_V3 = "/user/storeGameArchive_v3";

    public static final String URL_PATH_NEW_GET_STOREGAMEARCHIVE_V3 = "/user/getStoreGameArchiveUrl_v3";

    public static final String URL_PATH_NEW_HAD_STOREGAMEARCHIVE_V3 = "/user/hadStoreGameArchive_v3";

    public static final String URL_PATH_PAY_GET_ORDERID = "/pay/getOrderID";

    public static final String URL_PATH_PAY_GET_ORDERID_V3 = "/pay/getOrderID_v3";

    public static final String URL_PATH_ADD_GAME_ROLE_INFO = "/user/addServerDistrictRole";

    public static final String URL_PATH_KRV_CONFIG_V3 = "/game/promoProductList";

    public static final String URL_PATH_PAY_COMPLETE = "/pay/complete";

    public static final String URL_GAME_PRODUCTLIST = "/game/productList_v1";

    /**
     * A full address rather than a path; it ends at 'signature=' so the signature value goes
     * directly after it.
     */
    public static final String URL_SUBMIT_PRIVACY = "https://community.gamesdk.example/scorpio-msg/api/msg/privacy/v1/user?signature=";


    /** 不同环境下的地址 */
    public static final String PeldaDex_HOST_BASE = EnvHelper.sTarget;

    /**
     * These fields are copied from the helper at class initialization rather than inlined, because
     * the helper fields are not final. They hold either the defaults or the debug file's values
     * and keep them for the life of the process.
     */
    public static final String PAGE_SDK_CONTACT_US = EnvHelper.sContactUs;

    public static final String PAGE_SDK_PRIVACY = EnvHelper.sPrivacy;

    public static final String PAGE_SDK_FAQ = EnvHelper.sFAQ;

    public static final String PAGE_SDK_FEEDBACK = EnvHelper.sFeedback;

    public static final String PAGE_SDK_IM_SERVICE = EnvHelper.sIMService;

    /**
     * True only when debugEnable loaded the file; PathConstants uses it to decide whether
     * PeldaDex_HOST_BASE replaces the configured server.
     */
    public static final boolean IS_DEBUG  = EnvHelper.DEBUG_ENABLE;

    /** 环境配置帮助类 */
    private static class EnvHelper{
        /**
         * Created inside debugEnable and left null when no debug file is loaded.
         */
        private static Properties sProp = null;

        /**
         * Has no default and stays null unless the debug file sets PeldaDexSERVER_URL. A debug
         * file without that key therefore makes IS_DEBUG true with a null host, and
         * PathConstants.init then throws.
         */
        private static String sTarget = null;

        /**
         * Defaults that debugEnable may overwrite. They must stay declared above DEBUG_ENABLE,
         * because static fields initialize in textual order and a default placed later would
         * overwrite the loaded value.
         */
        private static String sContactUs = "https://static.gamesdk.example/game/gamepub/fxSdk/cuService/index.html";
        private static String sPrivacy = "https://static.gamesdk.example/game/gamepub/fxSdk/privacy/index.html";
        private static String sFAQ      = "https://static.gamesdk.example/game/gamepub/fxSdk/faq/index.html";
        private static String sFeedback = "https://static.gamesdk.example/game/gamepub/feedback/index.html";
        private static String sIMService = "https://static.gamesdk.example/game/gamepub/zc_customer_service/index.html";

        /**
         * Name of the properties file looked up in the app's external files directory.
         */
        private static final String DEBUG_FILE = ".file_sdk_env";

        /**
         * Keys read from that file; when a page key is missing, the matching default above is
         * kept.
         */
        private static final String DEBUG_PARAM_T = "PeldaDexSERVER_URL";
        private static final String DEBUG_PARAM_CU = "PeldaDex_PAGE_CONTACT_US";
        private static final String DEBUG_PARAM_PR = "PeldaDex_PAGE_PRIVACY";
        private static final String DEBUG_PARAM_FAQ = "PeldaDex_PAGE_FAQ";
        private static final String DEBUG_PARAM_FB = "PeldaDex_PAGE_FEEDBACK";
        private static final String DEBUG_PARAM_IMS = "PeldaDex_PAGE_IM_SERVICE";

        /**
         * Runs debugEnable during class initialization, after the defaults above are set and
         * before the static block logs the results.
         */
        private static final boolean DEBUG_ENABLE = debugEnable();

        static {
            // Logs the final values so the output shows whether the debug file took effect; an
            // empty or null host prints as null.
            Log.e("PeldaDexSDK","EnvConfig sTarget-->" + (TextUtils.isEmpty(sTarget) ? "null" : sTarget));
            Log.e("PeldaDexSDK","EnvConfig sContactUs-->" + sContactUs);
            Log.e("PeldaDexSDK","EnvConfig sPrivacy-->" + sPrivacy);
            Log.e("PeldaDexSDK","EnvConfig sFAQ-->" + sFAQ);
            Log.e("PeldaDexSDK","EnvConfig sFeedback-->" + sFeedback);
            Log.e("PeldaDexSDK","EnvConfig sIMService-->" + sIMService);
        }

        private static boolean checkPermission() {
            return true;
        }

        /** SDK 是否处在测试环境(可调试的包) */
        private static boolean debugEnable(){
            // Both conditions must hold: the debug file exists and the app's flags include
            // FLAG_DEBUGGABLE. hasDF is checked first, so the flags are read only after it has
            // found the file.
            if(!hasDF() || (PeldaDexSDK.getInstance().getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0){
                return false;
            }
            if (sProp == null) sProp = new Properties();
            File externalFilesDir = PeldaDexSDK.getInstance().getApplication().getExternalFilesDir(null);
            File file = new File(externalFilesDir,DEBUG_FILE);
            FileInputStream fileInputStream = null;
            try {
                // Any failure opening or parsing the file reaches the catch and returns false.
                // Every field stays at its default, since the assignments run only after load
                // succeeds.
                fileInputStream = new FileInputStream(file);
                sProp.load(fileInputStream);
                sTarget = sProp.getProperty(DEBUG_PARAM_T);
                sContactUs = sProp.getProperty(DEBUG_PARAM_CU, sContactUs);
                sPrivacy = sProp.getProperty(DEBUG_PARAM_PR, sPrivacy);
                sFAQ = sProp.getProperty(DEBUG_PARAM_FAQ, sFAQ);
                sFeedback = sProp.getProperty(DEBUG_PARAM_FB, sFeedback);
                sIMService = sProp.getProperty(DEBUG_PARAM_IMS, sIMService);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Closes the stream on both the success and failure paths; the value already
                // returned from the try block is kept.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }



        /**
         * Returns true only when the external files directory exists, is a directory and contains
         * the debug file. Any exception, including one from the application lookup, is logged and
         * gives false.
         */
        private static boolean hasDF(){
            try {
                File externalFilesDir = PeldaDexSDK.getInstance().getApplication().getExternalFilesDir(null);
                if(externalFilesDir!=null && externalFilesDir.exists()){
                    if(externalFilesDir.exists() && externalFilesDir.isDirectory()){
                        File file = new File(externalFilesDir,DEBUG_FILE);
                        if(file.exists()){
                            return true;
                        }
                    }else{
                        externalFilesDir.mkdirs();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        private static void wiritDF(){
            File externalFilesDir = PeldaDexSDK.getInstance().getApplication().getExternalFilesDir(null);
            if(externalFilesDir!=null && externalFilesDir.exists()){
                FileOutputStream fileOutputStream=null;
                File file = new File(externalFilesDir.getAbsolutePath(),".cache_file");
                Log.d("PeldaDexSDK","准备写入内容: "+ file.getAbsolutePath());
                try {
                    fileOutputStream = new FileOutputStream(file);
                    String str = "hello world";
                    fileOutputStream.write(str.getBytes("UTF-8"));//写入数据
                    fileOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if(fileOutputStream!=null){
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else {
                Log.e("PeldaDexSDK","存储失败,请检查目标路径是否存在");
            }
        }
    }

}
