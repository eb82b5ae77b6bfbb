/*
 * Gathers Android device and system descriptors into public static fields and exposes them as a
 * pipe-separated user-agent string and a JSON device-info object for request parameters. The
 * static initializer fills the fields once when the class loads. It reads identifiers such as
 * Android ID, IMEI, IP and MAC only when the SDK singleton reports that the custom privacy policy
 * was accepted. init(Context) refills every field with no such check. System properties come from
 * reflection on android.os.SystemProperties, or from the getprop shell command for vendor
 * detection, and deviceStamp and getDevInfo read whatever the last fill left in the fields.
 */
package com.peldadex.sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.MD5;
import com.peldadex.sdk.utils.NetWorkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static, so the fields below act as process-wide shared state that any caller
 * reads and that init overwrites.
 */
public class DeviceUtils {
    // 小米手机
    private static final String MIUI_FLAG = "ro.miui.ui.version.code";
    /**
     * Read only after isTargetOS finds the MIUI version property set.
     */
    private static final String MIUI_REGION = "ro.miui.region";
    // EMUI版本
    private static final String EMUI_FLAG = "ro.build.version.emui";
    /**
     * Its value is split on '-' and the last part is kept, so "zh-Hans-CN" yields "CN".
     */
    private static final String EMUI_REGION = "persist.sys.locale";
    // OPPO
    private static final String OPPO_FLAG = "ro.build.version.opporom";
    /**
     * Shared by the OPPO and VIVO branches of acquireDeviceRegion.
     */
    private static final String OPPO_VIVO_REGION = "persist.sys.country";
    // VIVO
    private static final String VIVO_FLAG = "ro.vivo.os.version";
    // Default
    private static final String DEFAULT_REGION = "ro.product.locale.region";

    /**
     * Eight fields joined by '|' in acquireUA; it embeds sLang and sRegion, so those must be set
     * before it is built.
     */
    public static String sUA;
    /**
     * A new random UUID on each class load and each init call; it is not persisted.
     */
    public static String sUUID;
    /**
     * First non-empty value of device id, MAC address, Android ID and serial, in that order, as
     * chosen by getUniqueID.
     */
    public static String sUniqueID;// 手机识别码
    public static String sIpAddress; // ip地址
    public static String sLang; // 语言 { cn|en|...}
    public static String sRegion; // 所在地区, 例如 cn?
    public static String sMacAddress;//手机MAC地址
    public static String sImei;     //手机IMEI
    /**
     * In the static block this stays null when the IMEI is empty; init sets it to "" in that case.
     */
    public static String sImeiMd5;  //手机IMEI MD5
    public static String sImeiSha1; //手机IMEI SHA1
    /**
     * In the static block this is set only for a non-empty MAC; init always assigns it.
     */
    public static String sMacAddressMd5;
    public static String sMacAddressSha1;
    /**
     * Both fill paths set this to the placeholder "unknown"; getSerial is used only as the last
     * fallback of getUniqueID.
     */
    public static String sSerial;
    public static String sOsVersion;//os version
    public static String sAndroidId;//android Id

    static {
        Log.d("PeldaDexSDK", "SDKDevice working");
        // Language and region are set before acquireUA runs, because the UA string appends both.
        sLang = Locale.getDefault().getLanguage();
        sRegion = acquireDeviceRegion();
        sUA = acquireUA();
        sUUID = UUID.randomUUID().toString();
        sSerial = "unknown";
        sOsVersion = acquireOSVersion();

        // Consent is checked once here, at class load; if it is not accepted, every identifier
        // field in this block stays null until init runs.
        if (PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted()){
            sAndroidId = getAndroidId(PeldaDexSDK.getInstance().getApplication());
            sImei = getIMEI(PeldaDexSDK.getInstance().getApplication());
            if (!TextUtils.isEmpty(sImei)) {
                sImeiMd5 = TextUtils.isEmpty(sImei) ? "" : MD5.getMD5(sImei);
                sImeiSha1 = TextUtils.isEmpty(sImei) ? "" : SHA1(sImei);
            }
            sIpAddress = acquireIpAddress(PeldaDexSDK.getInstance().getApplication());
            sMacAddress = getMacAddress(PeldaDexSDK.getInstance().getApplication());
            if (!TextUtils.isEmpty(sMacAddress)) {
                sMacAddressMd5 = MD5.getMD5(sMacAddress);
                sMacAddressSha1 = SHA1(sMacAddress);
            }
            // getUniqueID queries the device id and MAC again rather than reusing the fields set
            // just above.
            sUniqueID = getUniqueID(PeldaDexSDK.getInstance().getApplication());
        }

        // Logs every cached field, including the raw identifiers, at debug level.
        outputInfo();
    }

    /**
     * Hashes the default-charset bytes with SHA-1 and keeps the first 16 characters of the
     * URL-safe Base64 text. A 20-byte digest encodes to 28 characters, so the substring always
     * fits, and the trailing line break that Base64 appends by default is cut off. Any failure,
     * including a null source, is caught and yields null.
     */
    private static String SHA1(String source) {
        String result = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
            byte[] byteArray = digest.digest(source.getBytes());
            result = Base64.encodeToString(byteArray, Base64.URL_SAFE).substring(0, 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prefers the marketing name property and falls back to the model property; returns "" when
     * the reflective call fails.
     */
    public static String acquireDeviceName() {
        String devicename = "";
        try {
            Class<?> classType = Class
                    .forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", String.class);
            devicename = (String) getMethod.invoke(null,
                    "ro.product.marketname"); // 获取设备名
            if (TextUtils.isEmpty(devicename)) {
                devicename = (String) getMethod.invoke(null,
                        "ro.product.model"); // 获取设备型号
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return devicename;
    }

    /**
     * 获取设备地区
     *
     * @return
     */
    public static String acquireDeviceRegion() {
        // Tries vendor-specific properties first (MIUI, then EMUI, then OPPO/VIVO), then the
        // generic locale region property, then the first entry of the system LocaleList on API
        // 24+, and finally the JVM default locale country. Each later step runs only while region
        // is still empty.
        String region = null;
        // Each isTargetOS call starts a getprop process, so a device that matches none of the
        // vendors costs four processes here.
        if (isTargetOS(MIUI_FLAG)) { // MIUI
            region = getSystemProperties(MIUI_REGION);
        } else if (isTargetOS(EMUI_FLAG)) { // EMUI
            String emui_fix = getSystemProperties(EMUI_REGION);
            // getSystemProperties never returns null, so this split is safe; an empty property
            // splits to [""], region becomes "" and the generic fallbacks take over.
            String[] emui = emui_fix.split("-");
            region = emui[emui.length - 1];
            Log.e("PeldaDexSDK", "EMUI parts-->" + emui.toString());
        } else if (isTargetOS(OPPO_FLAG) || isTargetOS(VIVO_FLAG)) { // OPPO or VIVO
            region = getSystemProperties(OPPO_VIVO_REGION);
        }

        if (TextUtils.isEmpty(region)) {
            region = getSystemProperties(DEFAULT_REGION);
        }

        // 通过java api方式来获取
        if (TextUtils.isEmpty(region) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android N之后
            try {
                // LocaleList is reached by reflection; the explicit API check above keeps this
                // path from running on older releases.
                Class<?> localeListClass = Class.forName("android.os.LocaleList");
                Method defaultLocaleList = localeListClass.getMethod("getDefault");
                Object localeListObj = defaultLocaleList.invoke(null);
                Method localeListSize = localeListObj.getClass().getMethod("size");
                Object sizeObj = localeListSize.invoke(localeListObj);
                // Only the first locale's country is used, and only when the list is non-empty.
                if (sizeObj instanceof Integer && (Integer) sizeObj > 0) {
                    Method defaultLocaleListGet = localeListObj.getClass().getMethod("get", int.class);
                    Object locale = defaultLocaleListGet.invoke(localeListObj, 0);
                    Method getCountry = locale.getClass().getMethod("getCountry");
                    Object countryObj = getCountry.invoke(locale);
                    if (countryObj instanceof String) {
                        region = (String) countryObj;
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


        // Trims surrounding whitespace from any non-empty result.
        return !TextUtils.isEmpty(region) ? region.trim() : region;
    }

    private static String acquireIpAddress(Context context) {
        // Get Wifi address
        String wifiAddress = getIpAddressFromWifi(context);
        if (!TextUtils.isEmpty(wifiAddress) && !"0.0.0.0".equals(wifiAddress)) {
            return wifiAddress;
        }

        // Get NetWork address
        String netWorkAddress = getIpAddressFromNetworkInterface();
        return netWorkAddress;
    }


    /**
     * Builds "release_kind_incremental". For example, release "10" with INCREMENTAL "1.2.3" is not
     * alpha, matches the development pattern and gives "10_develop_1.2.3".
     */
    private static String acquireOSVersion() {
        /*
         * Tag: 版本号_{alpha|develop|stable|na}_增量版本号
         * */
        StringBuffer sb = new StringBuffer();
        sb.append(getSystemProperties("ro.build.version.release"));
        sb.append("_");
        // Alpha is checked first, so an alpha device is labelled alpha even if its incremental
        // also matches the development pattern.
        if (isAlphaBuild()) { // is Alpha
            sb.append("alpha");
        } else if (isDevelopmentVersion()) { // is Development
            sb.append("develop");
        } else if (isStableVersion()) { // is Stable
            sb.append("stable");
        } else {
            sb.append("na");
        }
        return sb.append("_").append(android.os.Build.VERSION.INCREMENTAL).toString();
    }

    private static String acquireUA() {
        /*
         * Tag: 厂商|机型名|OS版本|系统版本号|SDK版本号|设备名|语言|地区
         * */
        StringBuffer sb = new StringBuffer();
        // Missing properties come back as "", which leaves empty slots such as "||" in the string,
        // so the eight positions stay fixed.
        sb.append(getSystemProperties("ro.product.manufacturer")).append("|") // 获取设备制造商/供应商。
                .append(acquireDeviceName()).append("|") // 获取设备名
                .append(acquireOSVersion()).append("|") // 获取设备软件系统信息
                .append(getSystemProperties("ro.build.display.id")).append("|")// 获取设备版本号
                .append(getSystemProperties("ro.build.version.sdk")).append("|") // 获取设备SDK版本号
                .append(getSystemProperties("ro.product.device")).append("|") // 获取产品名
                .append(sLang).append("|") // 获取语言
                .append(sRegion); // 获取地区

        return sb.toString();
    }

    /**
     * 权限检查，当前始终返回 {@code false}
     *
     * @param context    应用上下文
     * @param permission 所判断的权限
     * @return {@code false}
     */
    private static boolean checkPermission(final Context context,
                                           final String permission) {
        // Returns false for every input; no permission is queried.
        return false;
    }

    /**
     * Adds or overwrites the "ua" and "deviceInfo" entries of the caller's map; a null map raises
     * IllegalArgumentException before anything is logged.
     */
    public static void deviceStamp(Map<String, String> postParams) {
        if (null != postParams) {
            postParams.put("ua", sUA);
            postParams.put("deviceInfo", getDevInfo());
        } else {
            throw new IllegalArgumentException("make sure the params can not be nyll before call deviceStamp");
        }
        outputInfo();
    }

    /**
     * 获取Android ID
     *
     * @param context
     * @return
     */
    private static String getAndroidId(Context context) {
        // Looks up the ANDROID_ID key through the content resolver; the result can be null when no
        // value is stored.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取device信息
     *
     * @return
     */
    public static String getDevInfo() {
        // Builds the JSON from the cached fields plus a fresh network type and OAID. Any exception
        // during building returns null instead of a partial string.
        String devInfo = null;
        JSONObject devObject = new JSONObject();
        try {
            devObject.put("network", NetWorkUtil.getAPNType(PeldaDexSDK.getInstance().getApplication()));
            devObject.put("os", sOsVersion);
            devObject.put("model", android.os.Build.MODEL);
            devObject.put("platform", "android");
            // Consent is checked again at call time. If it is accepted, identifiers are added even
            // when the fields are still null. org.json drops a key whose value is null, so
            // unfilled identifiers are simply absent.
            if (PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted()){
                devObject.put("androidId", sAndroidId);
                devObject.put("imei", sImei);
                devObject.put("imeiSha1", sImeiSha1);
                devObject.put("imeiMd5", sImeiMd5);
                devObject.put("ipAddr", sIpAddress);
                devObject.put("mac", sMacAddress);
                // The OAID is fetched on every call rather than cached in a field.
                devObject.put("oaid", IdentifierManager.getOAID(PeldaDexSDK.getInstance().getApplication()));
                devObject.put("deviceId", sUniqueID);
            }

            devInfo = devObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devInfo;
    }

    /**
     * 获取设备标识（IMEI、MEID 或 DeviceId）
     *
     * @return
     */

    public static String getDeviceId(Context context) {
        // Returns "" when there is no TelephonyManager or when any call throws, for example a
        // SecurityException without phone-state permission. A legacy getDeviceId result can still
        // be null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = "";
        if (tm != null) {
            try {
                // The test is strictly greater than O, so API 26 takes the legacy branch and API
                // 27 and later try IMEI, MEID and then the legacy id.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    Class<?> clazzTelManager = Class.forName("android.telephony.TelephonyManager");
                    // Slot 0 is read by reflection; an empty IMEI moves on to the MEID of the same
                    // slot, and an empty MEID moves on to the legacy device id.
                    Method methodGetImei = clazzTelManager.getMethod("getImei", int.class);
                    String imeiResult = (String) methodGetImei.invoke(tm, 0);
                    Log.d("PeldaDexSDK", "sdk_init>26 --> imeiResult read");
                    if (TextUtils.isEmpty(imeiResult)) {
                        Method methodGetMeid = clazzTelManager.getMethod("getMeid", int.class);
                        String meidResult = (String) methodGetMeid.invoke(tm, 0);
                        Log.d("PeldaDexSDK", "sdk_init>26 --> meidResult read");
                        if (TextUtils.isEmpty(meidResult)) {
                            String deviceIDResult = tm.getDeviceId();
                            Log.d("PeldaDexSDK", "sdk_init>26 --> deviceIDResult read");
                            result = deviceIDResult;
                        } else {
                            result = meidResult;
                        }
                    } else {
                        result = imeiResult;
                    }
                } else {
                    String deviceIDResult = tm.getDeviceId();
                    Log.d("PeldaDexSDK", "sdk_init<=26 --> deviceIDResult read");
                    result = deviceIDResult;
                }
            } catch (Throwable exception) {
                result = "";
                Log.d("PeldaDexSDK", "exception--> deviceIDResult -->" + result);
            }
        }
        return result;
    }


    /**
     * 获取国际移动设备身份码（IMEI）。
     *
     * @param context
     * @return
     */
    private static String getIMEI(Context context) {
        // Shares getDeviceId's fallback chain, so the value may be an MEID or a legacy id rather
        // than an IMEI.
        return getDeviceId(context);
    }


    /**
     * 获取当前手机的IP
     *
     * @return
     */
    private static String getIpAddressFromNetworkInterface() {
        try {
            // Returns the first non-loopback IPv4 address in the order the system lists
            // interfaces. Only SocketException is caught.
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface nif = enumeration.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress integer = inet.nextElement();
                    if (integer instanceof Inet4Address && !integer.isLoopbackAddress()) {
                        return integer.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "0.0.0.0";
    }

    /**
     * 获取WiFi连接的IP地址
     *
     * @param context
     * @return
     */
    private static String getIpAddressFromWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // 获取32位整型IP地址
        int ipAddress = 0;
        if (wifiManager != null) {
            ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        }
        // 返回整型地址转换成“*.*.*.*”地址
        return toStringIP(ipAddress);
    }

    /**
     * 获取MAC地址
     * @param context
     * @return
     */
    private static String getMacAddress(Context context) {
        // Android 6.0之前
        if(Build.VERSION.SDK_INT < 23){
            // API levels below 23 ask WifiManager; newer levels read the wlan0 interface and, if
            // that is empty, the sysfs address file.
            return getMacAddressFromWifiManager(context);
        }else{
            // Android 6.0及以上
            String mac;
            mac = getMacAddressFromNetworkInterfaces();
            if(!TextUtils.isEmpty(mac)) return mac;
            mac = getMacAddressFromFile();
            return mac;
        }
    }

    /**
     * Android 6.0 之前.
     *
     * @param context
     * @return
     */
    private static String getMacAddressFromWifiManager(Context context) {
        // Calls getConnectionInfo on the service with no null check, so a device without WiFi
        // service throws here.
        WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 从系统文件读取wlan0的MAC地址
     * @return
     */
    private static String getMacAddressFromFile(){
        String mac = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try{
            // The first line of the sysfs file is the MAC text; readLine returns null for an empty
            // file, and any error gives "".
            fileReader = new FileReader("/sys/class/net/wlan0/address");
            if(null != fileReader){
                bufferedReader = new BufferedReader(fileReader, 1024);
                mac = bufferedReader.readLine();
            }
        }catch (Throwable t){
            mac = "";
        }finally {
            // Both readers are closed independently, so a failed close on one does not skip the
            // other.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable t) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable t) {
                }
            }
        }
        return mac;
    }

    /**
     * 通过网络接口获取wlan0的MAC地址
     *
     * @return
     */
    private static String getMacAddressFromNetworkInterfaces() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named exactly "wlan0" is considered; if there is none, or its
                // hardware address is null, the result is "".
                if (nif.getName().equals("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Formatter widens a negative byte within its own eight bits, so
                        // (byte)0xFF prints "FF". Bytes {0x0A, 0xFF} build "0A:FF:", and the
                        // trailing colon is then removed to give "0A:FF".
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取手机当前连接的wifi SSID
     *
     * @param context
     */
    public static String getSSID(Context context) {
        // Assumes the WiFi service and its connection info are present.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String SSID = "";
        if (wifiInfo.getSSID() == null) {
            SSID = "";
        } else {
            SSID = wifiInfo.getSSID();
        }
        // Android reports named networks wrapped in double quotes, so "\"home\"" becomes home;
        // unquoted values are returned unchanged.
        if (!TextUtils.isEmpty(SSID) && (SSID.charAt(0) == '"') && SSID.charAt(SSID.length() - 1) == '"') {
            SSID = SSID.substring(1, SSID.length() - 1);
        }
        return SSID;
    }

    /**
     * 获取设备序列号
     *
     * @return
     */
    private static String getSerial() {

        String serial = "";
        // Below API 26 the static Build.SERIAL field is read; newer levels call Build.getSerial by
        // reflection, and any failure there leaves "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            serial = android.os.Build.SERIAL;
        } else {
            try {

                Class<?> clazz = Class.forName("android.os.Build");

                Method get = clazz.getMethod("getSerial");

                // getSerial is static, so the receiver passed to invoke is ignored.
                serial = (String) get.invoke(clazz);
            } catch (Throwable e) {
            }
        }
        return serial;
    }

    /**
     * 获取系统信息
     *
     * @param key
     * @return
     */
    public static String getSystemProperties(String key) {
        // Never returns null: a missing key, a whitespace-only value or a reflection failure all
        // yield "". A non-blank value is returned untrimmed.
        String ret = "";
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", String.class);
            ret = (String) getMethod.invoke(classType, key);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (ret != null && TextUtils.getTrimmedLength(ret) > 0) {
            return ret;
        }
        return "";
    }

    /**
     * Encodes the JSON from getDevInfo, not sUA, using form encoding, so spaces become '+'.
     * Returns null when getDevInfo returns null.
     */
    public static String getURLEncodeUA() {
        String urlData = null;
        try {
            urlData = getDevInfo();
            if (!TextUtils.isEmpty(urlData)) {
                urlData = URLEncoder.encode(urlData, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlData;
    }

    /**
     * 利用设备返回一个设备标识码，获取设备ID。
     *
     * @return 一个唯一的设备号
     */
    private static String getUniqueID(Context context) {

        // Without phone permission getDeviceId gives "", so the MAC becomes the id. If the MAC is
        // also empty, Android ID is used, and the serial comes last.
        String deviceId = getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String macAddress = getMacAddress(context);
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        String Android_ID = getAndroidId(context);
        if (!TextUtils.isEmpty(Android_ID)) {
            return Android_ID;
        }

        return getSerial();
    }

    /**
     * 初始化安卓设备信息
     *
     * @param context
     */
    public static void init(Context context) {
        // Unlike the static block, this path does not check privacy-policy consent and fills every
        // identifier from the given context.
        Log.d("PeldaDexSDK", "SDKDevice working");
        // sLang and sRegion are refreshed first, so the UA built here carries the current values.
        sLang = Locale.getDefault().getLanguage();
        sRegion = acquireDeviceRegion();
        sUA = acquireUA();
        sUUID = UUID.randomUUID().toString();
        // getUniqueID runs its own device-id and MAC queries, so the sequence below repeats those
        // lookups.
        sUniqueID = getUniqueID(context);
        sImei = getIMEI(context);
        // getIMEI is called up to three times for this line and the next, each time through the
        // full telephony fallback chain.
        sImeiMd5 = TextUtils.isEmpty(getIMEI(context)) ? "" : MD5.getMD5(getIMEI(context));
        sImeiSha1 = TextUtils.isEmpty(getIMEI(context)) ? "" : SHA1(getIMEI(context));
        sMacAddress = getMacAddress(context);
        // The MAC hashes are computed even for an empty MAC, and SHA1 returns null if the MAC is
        // null.
        sMacAddressMd5 = MD5.getMD5(getMacAddress(context));
        sMacAddressSha1 = SHA1(getMacAddress(context));
        sSerial = "unknown";
        sAndroidId = getAndroidId(context);
        // The IP address is read last among the identifiers.
        sIpAddress = acquireIpAddress(context);
        sOsVersion = acquireOSVersion();
        outputInfo();
    }

    private static boolean isAlphaBuild() {
        boolean isAlpha = false;
        try {
            // getSystemProperties never returns null, so endsWith can be called without a check.
            String cmd = "ro.product.mod_device";
            String property = getSystemProperties(cmd);
            isAlpha = property.endsWith("_alpha");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAlpha;
    }

    /**
     * 判断当前是否为内部开发版本
     *
     * @return {@code true}: 是 <br>
     * {@code false}: 否
     */
    private static boolean isDevelopmentVersion() {
        boolean isInternal = false;
        try {
            String property = Build.VERSION.INCREMENTAL;
            if (!TextUtils.isEmpty(Build.VERSION.INCREMENTAL)) {
                isInternal = property.matches("\\d+\\.\\d+\\.\\d+(-internal)?");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInternal;
    }

    /**
     * 判断是否为IPv4地址
     *
     * @param str
     * @return
     */
    private static boolean isIpv4(String str) {
        String regex =
                "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})"; //设置匹配的格式
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    /**
     * 检测是否是小米手机。
     *
     * @param context
     * @return
     */
    private static boolean isMiui(Context context) {
        // True only if the package is installed and flagged as a system app; a missing package
        // returns false.
        PackageManager pm = context.getPackageManager();
        try {
            if ((pm.getPackageInfo("com.miui.cloudservice", 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return false;
    }

    /**
     * 判断当前是否为正式版
     *
     * @return {@code true}: 是 <br>
     * {@code false}: 否
     */
    private static boolean isStableVersion() {
        // Build type "user" alone is not enough: an incremental in the development pattern makes
        // this false.
        return "user".equals(Build.TYPE) && !isDevelopmentVersion();
    }

    private static boolean isTargetOS(String targetOS) {
        String result = null;
        BufferedReader reader = null;
        Process process = null;
        try {
            // 通过 getprop 读取系统属性
            process = Runtime.getRuntime().exec("getprop " + targetOS);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            result = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return !TextUtils.isEmpty(result);
    }

    /**
     * 将32位int型IP解析为String型IP
     *
     * @param IPAddress
     * @return
     */
    private static String toStringIP(int IPAddress) {
        return (IPAddress & 0xFF) + "." + ((IPAddress >> 8) & 0xFF) + "."
                + ((IPAddress >> 16) & 0xFF) + "." + (IPAddress >> 24 & 0xFF);
    }

    /**
     * deviceStamp打印出来的信息
     */
    private static void outputInfo() {
        // Called after each fill of the fields and after each deviceStamp.
        Log.e("PeldaDexSDK", "----------------------device-----------------------");
        Log.d("PeldaDexSDK", "DeviceUtils sUA-->" + sUA);
        Log.d("PeldaDexSDK", "DeviceUtils sUUID-->" + sUUID);
        Log.d("PeldaDexSDK", "DeviceUtils sUniqueID-->" + sUniqueID);
        Log.d("PeldaDexSDK", "DeviceUtils sImei-->" + sImei);
        Log.d("PeldaDexSDK", "DeviceUtils sImeiMd5-->" + sImeiMd5);
        Log.d("PeldaDexSDK", "DeviceUtils sImeiSha1-->" + sImeiSha1);
        Log.d("PeldaDexSDK", "DeviceUtils sMacAddress-->" + sMacAddress);
        Log.d("PeldaDexSDK", "DeviceUtils sMacAddressMd5-->" + sMacAddressMd5);
        Log.d("PeldaDexSDK", "DeviceUtils sMacAddressSha1-->" + sMacAddressSha1);
        Log.d("PeldaDexSDK", "DeviceUtils sSerial-->" + sSerial);
        Log.d("PeldaDexSDK", "DeviceUtils sAndroidId-->" + sAndroidId);
        Log.d("PeldaDexSDK", "DeviceUtils sLang-->" + sLang);
        Log.d("PeldaDexSDK", "DeviceUtils sRegion-->" + sRegion);
        Log.d("PeldaDexSDK", "DeviceUtils sIpAddr-->" + sIpAddress);
        Log.e("PeldaDexSDK", "----------------------end-----------------------");
    }

    private static void writeToFile(Context context, String device) {
        FileOutputStream fos = null;
        try {
            // The file name is the fixed string "fileName" in app-private storage; MODE_PRIVATE
            // replaces any earlier content.
            fos = context.openFileOutput("fileName", Context.MODE_PRIVATE);
            // The text is written in the platform default charset.
            fos.write(device.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String readCacheFile(Context context, String fileName) {
        String PATH = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(PATH);
        // Returns "" when the given name does not exist in the app files directory.
        if (!file.exists()) {
            return "";
        }
        StringBuilder deviceBuilder = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = context.openFileInput("fileName");
            int length = fis.available();
            byte[] buffer = new byte[1024];
            deviceBuilder.append(new String(buffer, 0, length));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return deviceBuilder.toString();
    }
}
