/*
 * Collects device and network details once, when the class is first loaded, and keeps them in
 * public static fields for other SDK code to read. The static initializer takes the Application
 * from MiGameSdk, so that instance must already hold it before anything touches this class. Most
 * values come from system properties read by reflection on android.os.SystemProperties, and from
 * TelephonyManager, WifiManager and NetworkInterface. Each lookup falls back through several
 * sources and turns failures into empty strings or null rather than throwing. getURLEncodeUA and
 * outputInfo later read the cached fields.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientUtils {
    /**
     * Each of these fields is set once by the static initializer below. They are public and
     * writable, so other code can overwrite them. A value may be an empty string or null when its
     * source is unavailable.
     */
    public static String sUA = null;
    public static String sMacAddress = null;
    public static String sImei = null;
    public static String sMacAddressSha1 = null;
    public static String sImeiSha1 = null;
    public static String sSerial = null;
    public static String sAndroidId = null;
    public static String sLang = null;
    public static String sRegion = null;
    public static String sIpAddress = null;
    public static String sUUID = null;
    public static String sUniqueID = null;
    public static String sOsVersion = null;

    static {
        Log.d("MiGameSDK", "ClientUtils working");
        sUA = acquireUA();
        // sUUID is random on every class load, so unlike the hardware-based identifiers it changes
        // each time the process starts.
        sUUID = UUID.randomUUID().toString();
        sUniqueID = getUniqueID(MiGameSdk.getInstance().getApplication());
        sImei = getIMEI(MiGameSdk.getInstance().getApplication());
        // The IMEI is fetched again here rather than taken from sImei. An empty result is stored
        // as an empty string without being hashed.
        sImeiSha1 = TextUtils.isEmpty(getIMEI(MiGameSdk.getInstance().getApplication()))?"":SHA1(getIMEI(MiGameSdk.getInstance().getApplication()));
        sMacAddress = getMacAddress(MiGameSdk.getInstance().getApplication());
        // There is no empty check here. A null MAC makes getBytes throw inside SHA1, which is
        // caught and leaves this field null. An empty MAC is hashed.
        sMacAddressSha1 = SHA1(getMacAddress(MiGameSdk.getInstance().getApplication()));
        // sSerial is always the literal "unknown". The real serial is read only as the last
        // fallback inside getUniqueID.
        sSerial = "unknown";
        sAndroidId = getAndroidId(MiGameSdk.getInstance().getApplication());
        sLang = Locale.getDefault().getLanguage();
        sRegion = acquireDeviceRegion();
        sIpAddress = acquireIpAddress(MiGameSdk.getInstance().getApplication());
        sOsVersion = acquireOSVersion();
        // outputInfo runs last, so it logs every field after all of them have been assigned.
        outputInfo();
    }

    // SHA1 digest, Base64 (URL-safe) encoded, first 16 characters
    private static String SHA1(String digestInfo) {
        String retString = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byte[] digestData = sha1.digest(digestInfo.getBytes());
            // Flag 8 is Base64.URL_SAFE. A SHA-1 digest is 20 bytes, which encodes to 28
            // characters, so the 16-character cut always fits. Any exception, including one from a
            // null input, returns null.
            retString = Base64.encodeToString(digestData, 8).substring(0, 16);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return retString;
    }

    /**
     * Prefers the marketing-name property and falls back to the model property when the first is
     * empty. Reflection failures leave an empty string.
     */
    public static String acquireDeviceName() {
        String deviceName = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            deviceName = (String) method.invoke(null, "ro.product.marketname");
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = (String) method.invoke(null, "ro.product.model");
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return deviceName;
    }

    /**
     * 获取操作系统区域
     */
    private static String acquireDeviceRegion() {
        // Region lookup runs through fallbacks in order, and the first non-empty answer is trimmed
        // and returned. First comes a vendor-specific property, chosen by which vendor flag
        // property exists. Next are the generic locale region property, then the first LocaleList
        // entry on API 24 and up, then the default Locale country.
        String region = null;
        if (isTargetOS(MIUI_FLAG)) {
            region = getSystemProperties(MIUI_REGION);
        } else if (isTargetOS(EMUI_FLAG)) {
            String emui_region = getSystemProperties(EMUI_REGION);
            // This property holds a language tag, so the last dash-separated part is taken as the
            // region. For example, "zh-CN" gives "CN", and a value with no dash is returned whole.
            String[] parts = emui_region.split("-");
            region = parts[parts.length - 1];
            Log.e("MiGameSDK", "EMUI parts-->" + parts.toString());
        } else if (isTargetOS(OPPO_FLAG) || isTargetOS(VIVO_FLAG)) {
            region = getSystemProperties(OPPO_VIVO_REGION);
        }
        if (TextUtils.isEmpty(region)) {
            region = getSystemProperties(DEFAULT_REGION);
        }
        if (TextUtils.isEmpty(region) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            // LocaleList is reached by reflection. The four reflection exceptions are printed and
            // leave region empty for the next fallback, but other runtime exceptions are not
            // caught here.
            try {
                Class<?> clazz = Class.forName("android.os.LocaleList");
                Object localeList = clazz.getMethod("getDefault").invoke(null);
                Object size = localeList.getClass().getMethod("size").invoke(localeList);
                if(size instanceof Integer && (int)size > 0) {
                    Object locale = localeList.getClass().getMethod("get", int.class).invoke(localeList, 0);
                    Object country = locale.getClass().getMethod("getCountry").invoke(locale);
                    if (country instanceof String) {
                        region = (String) country;
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        if (!TextUtils.isEmpty(region)) {
            region = region.trim();
        }
        return region;
    }

    private static String acquireIpAddress(Context context){
        String ipAddress = getIpAddressFromWifi(context);
        if (TextUtils.isEmpty(ipAddress) || "0.0.0.0".equals(ipAddress)) {
            ipAddress = getIpAddressFromNetworkInterface();
        }
        return ipAddress;
    }

    private static String acquireOSVersion() {
        // Builds release_tag_incremental, where the tag is chosen in the order alpha, develop,
        // stable, na. For example, release "11" with incremental "21.3.1" on a non-alpha build
        // gives "11_develop_21.3.1", because the incremental matches the development pattern.
        StringBuffer sb = new StringBuffer();
        sb.append(getSystemProperties("ro.build.version.release"));
        sb.append("_");
        if (isAlphaBuild()) {
            sb.append("alpha");
        }else if (isDevelopmentVersion()) {
            sb.append("develop");
        } else if (isStableVersion()) {
            sb.append("stable");
        } else {
            sb.append("na");
        }
        sb.append("_");
        sb.append(Build.VERSION.INCREMENTAL);
        return sb.toString();
    }

    // 设备UA(user-agent)：厂商|设备名|系统版本|显示ID|SDK版本|设备代号
    public static String acquireUA() {
        // A missing property becomes an empty field, so the string always holds five pipe
        // separators.
        StringBuffer ua = new StringBuffer();
        ua.append(getSystemProperties("ro.product.manufacturer"));
        ua.append("|");
        ua.append(acquireDeviceName());
        ua.append("|");
        ua.append(acquireOSVersion());
        ua.append("|");
        ua.append(getSystemProperties("ro.build.display.id"));
        ua.append("|");
        ua.append(getSystemProperties("ro.build.version.sdk"));
        ua.append("|");
        ua.append(getSystemProperties("ro.product.device"));
        return ua.toString();
    }

    private static boolean checkPermission(Context context, String permission) {
        return false;
    }

    private static String getAndroidId(Context context) {
        // The result may be null; callers test it with TextUtils.isEmpty.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        // Above API 26, getImei(0) and then getMeid(0) for slot 0 are called by reflection, with
        // getDeviceId as the last try. On API 26 and below, only getDeviceId is used. Any
        // Throwable, such as a SecurityException when the phone permission is missing, resets the
        // result to "". A missing TelephonyManager also gives "", but getDeviceId itself may still
        // return null.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String resultImei = "";
        if (null != tm) {
            try {
                if (Build.VERSION.SDK_INT > 26) {
                    Class<?> c = Class.forName("android.telephony.TelephonyManager");
                    Method imei = c.getMethod("getImei", int.class);
                    resultImei = (String) imei.invoke(tm, 0);
                    Log.d("MiGameSDK", "sdk_init>26 --> imeiResult read");

                    if (null == resultImei || TextUtils.isEmpty(resultImei)) {
                        Method mMethod = c.getMethod("getMeid", int.class);
                        resultImei = (String) mMethod.invoke(tm, 0);
                        Log.d("MiGameSDK", "sdk_init>26 --> meidResult read");

                        if (null == resultImei || TextUtils.isEmpty(resultImei)) {
                            resultImei = tm.getDeviceId();
                            Log.d("MiGameSDK", "sdk_init>26 --> deviceIDResult read");
                        }
                    }
                } else {
                    resultImei = tm.getDeviceId();
                    Log.d("MiGameSDK", "sdk_init<=26 --> deviceIDResult read");
                }
            } catch (Throwable th) {
                resultImei = "";
                Log.d("MiGameSDK", "exception-->" + " deviceIDResult -->" + resultImei);
            }
        }
        return resultImei;
    }

    private static String getIMEI(Context context) {
        return getDeviceId(context);
    }

    private static String getIpAddressFromNetworkInterface() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress nextElement = inetAddresses.nextElement();
                    if (nextElement instanceof Inet4Address && !nextElement.isLoopbackAddress()) {
                        return nextElement.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    private static String getIpAddressFromWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null ? toStringIP(wifiManager.getConnectionInfo().getIpAddress()) : "0.0.0.0";
    }

    private static String getMacAddress(Context context){
        // 如果是6.0以下，直接通过wifimanager获取
        String macAddress = "";
        if (Build.VERSION.SDK_INT < 23) {
            macAddress = getMacAddressFromWifiManager(context);
        } else {
            // From API 23 on, the wlan0 hardware address from NetworkInterface is tried first,
            // then the sysfs file. The result is "" when both fail, or null when the file exists
            // but is empty.
            macAddress = getMacAddressFromNetworkInterfaces();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = getMacAddressFromFile();
            }
        }
        return macAddress;
    }

    private static String getMacAddressFromFile() {
        BufferedReader bfr = null;
        FileReader fileReader = null;
        String address = null;
        try {
            fileReader =
                    new FileReader("/sys/class/net/wlan0/address");
            if (fileReader != null) {
                bfr = new BufferedReader(fileReader, 1024);
                // Only the first line is read and returned as written, so its letter case can
                // differ from the upper-case form built from NetworkInterface.
                address = bfr.readLine();
            }
        } catch (Throwable th) {
            address = "";
        } finally {
            // The reader and its wrapper are closed in separate try blocks, so a failure closing
            // one still lets the other close.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable th2) {

                }
            }
            if (bfr != null) {
                try {
                    bfr.close();
                } catch (Throwable th3) {

                }
            }
        }
        return address;
    }

    private static String getMacAddressFromNetworkInterfaces() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is used. A null hardware address returns "" at
                // once, without looking at other interfaces.
                if (networkInterface.getName().equals("wlan0")) {
                    byte[] address = networkInterface.getHardwareAddress();
                    if (address == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : address) {
                        // Each byte is printed as two upper-case hex digits plus a colon, and the
                        // trailing colon is then dropped. For example, bytes 0x0A and 0xFF become
                        // "0A:FF".
                        buf.append(String.format("%02X:", new Object[]{Byte.valueOf(b)}));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getMacAddressFromWifiManager(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // Used only below API 23; the MAC comes straight from the current WifiInfo.
        String mac = wifiInfo.getMacAddress();
        return mac;
    }

    /**
     * @return WifiSSID.
     * @brief 获取WIFI网络名称
     */
    public static String getSSID(Context context) {
        // 获取wifi管理服务
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A named network's SSID is reported wrapped in double quotes, so a value that starts and
        // ends with a quote has both removed. For example, "\"Home\"" becomes Home.
        String s = wifiInfo.getSSID() == null?"":wifiInfo.getSSID();

        if(!TextUtils.isEmpty(s)
                && s.charAt(0) == '"'
                && s.charAt(s.length() - 1) == '"'){
            return s.substring(1, s.length()-1);
        }else {
            return s;
        }
    }

    /**
     * This is the last fallback for sUniqueID. Below API 26 it returns Build.SERIAL, and from API
     * 26 on it returns Build.getSerial(), or an empty string if that call fails.
     */
    private static String getSerial() {
        String serialValue;
        if (Build.VERSION.SDK_INT < 26) {
            serialValue = Build.SERIAL;
        } else {
            serialValue = "";
            try {
                Class<?> c = Class.forName("android.os.Build");
                Method get = c.getMethod("getSerial");
                // getSerial is static, so invoke ignores the Class object passed as the receiver.
                serialValue = (String) get.invoke(c);
            } catch (Throwable th) {

            }
        }
        return serialValue;
    }

    /**
     * 获取系统属性的值，例如:ro.build.user、ro.build.host
     */
    public static String getSystemProperties(String key) {
        String ret = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is static, so invoke ignores the receiver here as well.
            ret = (String) get.invoke(c, key);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Null or whitespace-only values become "", so callers never receive null from here. Other
        // values keep any surrounding spaces.
        if (ret == null || TextUtils.getTrimmedLength(ret) <= 0) {
            ret = "";
        }
        return ret;
    }

    public static String getURLEncodeUA() {
        // Builds a JSON object from the current network type, OS version and model, plus the
        // identifiers cached by the static initializer, then URL-encodes its text as UTF-8.
        // org.json drops a key whose value is null, so a missing identifier is left out rather
        // than sent as null. A JSON or encoding failure returns null.
        String urlEncodeUA = null;
        JSONObject uaJson = new JSONObject();
        try {
            uaJson.put("network", NetworkUtils.getAPNType(MiGameSdk.getInstance().getApplication()));
            uaJson.put("os", acquireOSVersion());
            uaJson.put("model", Build.MODEL);
            uaJson.put("display", "unknown");
            uaJson.put("cpuid", "unknown");
            uaJson.put("sn", "unknown");
            uaJson.put("androidid", sAndroidId);
            uaJson.put("deviceId", sUniqueID);
            uaJson.put("imeiSha1", sImeiSha1);
            uaJson.put("macaddress", sMacAddress);
            uaJson.put("platform", "android");
            urlEncodeUA = URLEncoder.encode(uaJson.toString(), "utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncodeUA;
    }

    private static String getUniqueID(Context context) {
        // Tries the telephony device ID, then the MAC address, the Android ID and finally the
        // serial, keeping the first non-empty value. The result can still be empty or null if
        // every source fails.
        String uniqueID = getDeviceId(context);
        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = getMacAddress(context);
            if (TextUtils.isEmpty(uniqueID)) {
                uniqueID = getAndroidId(context);
                if (TextUtils.isEmpty(uniqueID)) {
                    uniqueID = getSerial();
                }
            }
        }
        return uniqueID;
    }

    /**
     * 判断测试版本
     */
    private static boolean isAlphaBuild() {
        boolean isAlpha = false;
        try {
            String product = getSystemProperties("ro.product.mod_device");
            // getSystemProperties never returns null, so endsWith always has a string to test. An
            // unset property gives false.
            isAlpha = (product).endsWith("_alpha");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAlpha;
    }

    /**
     * 判断开发版本
     */
    private static boolean isDevelopmentVersion() {
        try {
            String versionInfo = android.os.Build.VERSION.INCREMENTAL;
            if (TextUtils.isEmpty(Build.VERSION.INCREMENTAL)) {
                return false;
            }
            if (versionInfo.matches("\\d+\\.\\d+\\.\\d+(-internal)?")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断有效的ip
     */
    private static boolean isIpv4(String ip) {
        String pattern = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
        return Pattern.compile(pattern).matcher(ip).matches();
    }

    // MIUI: the cloud service package is installed as a system app
    private static boolean isMiui(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.miui.cloudservice", 0);
            // Returns true only if the named package is installed and its application flags
            // include FLAG_SYSTEM. A package that is not installed gives false.
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断稳定版本
     */
    private static boolean isStableVersion() {
        // A build counts as stable only if its type is "user" and its incremental version does not
        // match the development pattern. acquireOSVersion checks alpha and develop before this.
        return "user".equals(android.os.Build.TYPE) && !isDevelopmentVersion();
    }

    /**
     *  判断系统属性是否存在
     */
    private static boolean isTargetOS(String property) {
        String line = null;
        BufferedReader input = null;
        Process p = null;
        try {
            // Starts one getprop process per call and reads only its first output line. An unset
            // property prints an empty line, so only a property with a non-empty value counts as
            // present.
            p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                // The process is destroyed in finally, so it is ended even when reading fails.
                p.destroy();
            }
        }
        return !TextUtils.isEmpty(line);
    }

    private static void outputInfo() {
        Log.e("MiGameSDK", "----------------------device-----------------------");
        Log.e("MiGameSDK", "ClientUtils sUA-->" + sUA);
        Log.e("MiGameSDK", "ClientUtils sUUID-->" + sUUID);
        // The persistent identifiers are logged only after CnConfigsManager reports that privacy
        // was accepted. The remaining fields are logged regardless.
        if (CnConfigsManager.getInstance().isPrivacyAccepted()) {
            Log.e("MiGameSDK", "ClientUtils sUniqueID-->" + sUniqueID);
            Log.e("MiGameSDK", "ClientUtils sImei-->" + sImei);
            Log.e("MiGameSDK", "ClientUtils sImeiSha1-->" + sImeiSha1);
            Log.e("MiGameSDK", "ClientUtils sMacAddress-->" + sMacAddress);
            Log.e("MiGameSDK", "ClientUtils sMacAddressSha1-->" + sMacAddressSha1);
            Log.e("MiGameSDK", "ClientUtils sSerial-->" + sSerial);
            Log.e("MiGameSDK", "ClientUtils sAndroidId-->" + sAndroidId);
        }
        Log.e("MiGameSDK", "ClientUtils sLang-->" + sLang);
        Log.e("MiGameSDK", "ClientUtils sRegion-->" + sRegion);
        Log.e("MiGameSDK", "ClientUtils sIpAddr-->" + sIpAddress);
        Log.e("MiGameSDK", "----------------------end-----------------------");
    }

    private static String toStringIP(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "." + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }

    /**
     * The FLAG keys are only tested for presence through isTargetOS, to pick which REGION key is
     * then read through getSystemProperties.
     */
    private static final String DEFAULT_REGION = "ro.product.locale.region";
    private static final String MIUI_FLAG = "ro.miui.ui.version.code";
    private static final String MIUI_REGION = "ro.miui.region";
    private static final String EMUI_FLAG = "ro.build.version.emui";
    private static final String EMUI_REGION = "persist.sys.locale";
    private static final String OPPO_FLAG = "ro.build.version.opporom";
    private static final String VIVO_FLAG = "ro.vivo.os.version";
    private static final String OPPO_VIVO_REGION = "persist.sys.country";
}
