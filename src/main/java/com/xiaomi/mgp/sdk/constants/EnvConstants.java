/*
 * Gathers the SDK's server path constants and page addresses, and lets a few of them be switched
 * at startup in debuggable builds. The fields copied from EnvHelper are read when EnvConstants is
 * first loaded, which triggers EnvHelper's static setup. That setup assigns the field defaults,
 * then lets debugEnable overwrite them from a properties file in the app's external files
 * directory, then logs the resulting values. Once copied, the public fields never change, so later
 * edits to the file take effect only in a new process.
 */
package com.xiaomi.mgp.sdk.constants;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class EnvConstants {
    /**
     * These five are not compile-time constants, so their values come from EnvHelper at runtime.
     * The string literal paths below are ordinary constants that callers compile in.
     */
    public static final boolean IS_DEBUG = EnvHelper.DEBUG_ENABLE;
    public static final String PAGE_REALNAME_COLLECT = EnvHelper.sRealnameCollectPage;
    public static final String PAGE_REALNAME_INFO = EnvHelper.sRealnameManagementPage;
    /**
     * This stays null unless the properties file is loaded and defines SDK_SERVER_BASEURL, because
     * the target has no built-in default.
     */
    public static final String HOST_SDK_BASE = EnvHelper.sTarget;
    public static final String URL_ANTI_HEARTBEAT = EnvHelper.sAntiAddictionUrl;
    public static final String PAGE_REALNAME_NOTICE = "https://static.g.mi.com//game/gamepub/fxSdk/notice/notice.html";
    public static final String PAGE_REALNAME_GUARD = "https://static.g.mi.com/game/gamepub/fx/real-faq.html";
    public static final String PAGE_PRIVACY_DETAILS = "https://privacy.mi.com/gamereleaseSDK/zh_CN/";
    public static final String URL_PATH_REFRESH_TOKEN_V3 = "user/v3/refreshToken";
    public static final String URL_PATH_MODIFY_BIND_INFO_V3 = "user/v3/modifyBindInfo";
    public static final String URL_PATH_MOBILE_VERIFY_CODE = "user/verifyCode";
    public static final String URL_PATH_VERIFY_CODE_V3 = "user/v3/sendVerifyCode";
    public static final String URL_PATH_VERIFY_BINDINFO_V3 = "user/v3/verifyBindInfo";
    public static final String URL_PATH_USER_V3 = "user/v3/login";
    public static final String URL_PATH_PLATFORM_ACCOUNT_BIND_V3 = "user/v3/platformAccountBind";
    public static final String URL_PATH_QUERY_ACCOUNT_BIND = "user/queryAccountBind";
    public static final String URL_PATH_QUERY_ACCOUNT_BIND_V3 = "user/v3/queryAccountBind";
    public static final String URL_PATH_QUERY_ORDER = "order/queryOrder";
    public static final String URL_PATH_ORDER_CREATE_V3 = "order/v3/createOrder";
    public static final String URL_PATH_PRIVATE_GRANT = "user/private-grant";
    public static final String URL_PATH_PAY_CALLBACK_GOOGLE = "pay/googlepay/v3/validateReceiptByObfuscated";
    public static final String URL_PATH_QUERY_SDK_CONFIGS = "user/config";
    public static final String URL_PATH_QUERY_REALNAME_STRATEGE_CONFIG = "game/queryGameRealnameConfig";
    public static final String URL_PATH_PURCHASE_LIMITS_V3 = "order/v3/rechargeLimitCheck";
    public static final String URL_USER_REALNAME_QUERY_V3 = "user/v3/queryUserRealname";
    public static final String URL_REALNAME_AUTH_V3 = "user/v3/realnameAuth";
    public static final String URL_REALNAME_VERIFY_V3 = "user/v3/verifyRealname";
    public static final String URL_PATH_PROTECTION_UPDATE_V3 = "fatigue/v3/updateUserStatus";

    /**
     * 通过DF文件,控制sdk debug开关
     */
    private static class EnvHelper {

        private static final String DEBUG_PARAM_T = "SDK_SERVER_BASEURL";
        private static final String DEBUG_PARAM_RC = "SDK_PAGE_URL_RC";//实名登记页面域名
        private static final String DEBUG_PARAM_RM = "SDK_PAGE_URL_RM";//实名管理页面域名
        private static final String DEBUG_PARAM_ANTI = "SDK_ANTI_HEARTBEAT_URL";//防沉迷域名
        private static final String DEBUG_FILE = ".file_sdk_env";
        private static Properties sProp = null;
        private static String sTarget = null;
        private static String sAntiAddictionUrl = "https://sdk-anti-addiction.g.mi.com/behavior/heartbeat";
        private static String sRealnameCollectPage = "https://static.g.mi.com/game/gamepub/fxSdk/realname/index.html";
        private static String sRealnameManagementPage = "https://static.g.mi.com/game/gamepub/fxSdk/realname/info.html";

        /**
         * This must stay after the default fields. Java runs static initialisers from top to
         * bottom, so here debugEnable overwrites the defaults; placed above them, the defaults
         * would be reassigned afterwards and the file's values lost.
         */
        private static final boolean DEBUG_ENABLE = debugEnable();

        static {
            // This block runs after DEBUG_ENABLE is computed, so it logs the values actually in
            // use; an empty or null target is printed as null.
            Log.d("MiGameSDK", "EnvConfig sTarget-->" + (TextUtils.isEmpty(sTarget) ? "null" : sTarget));
            Log.d("MiGameSDK", "EnvConfig sAntiAddictionUrl-->" + sAntiAddictionUrl);
            Log.d("MiGameSDK", "EnvConfig sRealnameCollectPage-->" + sRealnameCollectPage);
            Log.d("MiGameSDK", "EnvConfig sRealnameManagementPage-->" + sRealnameManagementPage);
        }


        private static boolean checkPermission() {
            return true;
        }

        /**
         * sdk测试环境(可调试的包)直接读取本地.file_sdk_env文件
         */
        private static boolean debugEnable() {
            // Overrides are loaded only when the debug file exists and the app is debuggable.
            // hasDF is checked first, so when it returns false the application info is never read.
            if (hasDF() && (MiGameSdk.getInstance().getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {//当前有.file_sdk_env文件配置
                if (sProp == null) sProp = new Properties();
                FileInputStream in = null;

                File ext = MiGameSdk.getInstance().getApplication().getExternalFilesDir(null);
                File file = new File(ext, DEBUG_FILE);
                try {
                    in = new FileInputStream(file);
                    // If opening or parsing the file throws, the exception is caught, the defaults
                    // stay and false is returned; the stream is closed in finally either way.
                    sProp.load(in);

                    // The target has no fallback, so a file without SDK_SERVER_BASEURL leaves it
                    // null. The other three keep their defaults when their key is absent.
                    sTarget = sProp.getProperty(DEBUG_PARAM_T);
                    sAntiAddictionUrl = sProp.getProperty(DEBUG_PARAM_ANTI, sAntiAddictionUrl);
                    sRealnameCollectPage = sProp.getProperty(DEBUG_PARAM_RC, sRealnameCollectPage);
                    sRealnameManagementPage = sProp.getProperty(DEBUG_PARAM_RM, sRealnameManagementPage);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return false;


        }

        /**
         * Returns true only when the external files directory exists as a directory and holds the
         * debug file. A null directory, such as when there is no external storage, gives false. A
         * path that exists but is not a directory gets mkdirs and false. Any exception, such as a
         * null application while loading early, is caught and gives false.
         */
        private static boolean hasDF() {
            try {
                File ext = MiGameSdk.getInstance().getApplication().getExternalFilesDir(null);
                if (ext != null && ext.exists()) {
                    if (ext.exists() && ext.isDirectory()) {
                        File file = new File(ext, DEBUG_FILE);
                        return file.exists();
                    } else {
                        //创建存储目录
                        ext.mkdirs();
                        return false;
                    }
                } else {
                    //外部存储卡不可用
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }


        /**
         * 写入缓存文件到存储卡
         */
        private static void wiritDF() {
            File ext = MiGameSdk.getInstance().getApplication().getExternalFilesDir(null);
            if (ext != null && ext.exists()) {
                File file = new File(ext.getAbsolutePath(), ".cache_file");
                OutputStream out = null;
                Log.d("MiGameSDK", "准备写入内容: " + file.getAbsolutePath());
                //此目录不用动态获权
                try {
                    out = new FileOutputStream(file);
                    out.write("hello world".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.e("MiGameSDK", "存储失败,请检查目标路径是否存在");
            }
        }

    }

}
