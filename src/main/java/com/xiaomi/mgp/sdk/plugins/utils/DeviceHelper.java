/*
 * Gathers device identity and environment data into public static fields, once in the static
 * initializer and again on each init call. Most values come from system properties read by
 * reflection or a getprop subprocess, from the telephony and Wi-Fi services, or from network
 * interfaces. Each probe falls back to the next when it yields nothing. acquireUA joins several
 * values into a pipe-separated string, and deviceStamp puts it, with the JSON summary from
 * getDevInfo, into a caller's request object. Hardware identifiers go into that summary or the log
 * only when CnConfigsManager reports privacy as accepted.
 */
package com.xiaomi.mgp.sdk.plugins.utils;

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

import com.peldadex.sdk.device.IdentifierManager;
import com.peldadex.sdk.utils.MD5;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.protection.hb.NetworkUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHelper {

    /**
     * Vendor version properties. isTargetOS treats any of them being set as identifying that
     * system, and acquireDeviceRegion tests them in this order.
     */
    private static final String MIUI_FLAG = "ro.miui.ui.version.code";
    private static final String EMUI_FLAG = "ro.build.version.emui";
    private static final String OPPO_FLAG = "ro.build.version.opporom";
    private static final String VIVO_FLAG = "ro.vivo.os.version";
    /**
     * Region properties that acquireDeviceRegion reads for the matching vendor. DEFAULT_REGION is
     * used when the vendor value is empty or no vendor flag is set.
     */
    private static final String MIUI_REGION = "ro.miui.region";
    private static final String EMUI_REGION = "persist.sys.locale";
    private static final String DEFAULT_REGION = "ro.product.locale.region";
    private static final String OPPO_VIVO_REGION = "persist.sys.country";

    /**
     * Results of the last initialization. They are public and mutable, and the static initializer
     * and init both reassign the whole group.
     */
    public static String sUA;
    public static String sUUID;
    public static String sUniqueID;
    public static String sImei;
    public static String sImeiMd5;
    public static String sImeiSha1;
    public static String sMacAddress;
    public static String sMacAddressMd5;
    public static String sMacAddressSha1;
    public static String sSerial;
    public static String sAndroidId;
    public static String sLang;
    public static String sRegion;
    public static String sIpAddress;
    public static String sOsVersion;

    static {
        // Runs on first use of the class, so MiGameSdk.getInstance().getApplication() must already
        // return the application at that point.
        Log.d("MiGameSDK","DeviceHelper working");
        sLang = Locale.getDefault().getLanguage();
        sRegion = acquireDeviceRegion();
        sUA = acquireUA();
        // A new random value on every initialization, so it identifies the run rather than the
        // device.
        sUUID = UUID.randomUUID().toString();
        sUniqueID = getUniqueID(MiGameSdk.getInstance().getApplication());
        sImei = getIMEI(MiGameSdk.getInstance().getApplication());
        // An empty device id leaves both hashes empty instead of hashing it.
        sImeiMd5 = TextUtils.isEmpty(DeviceHelper.getIMEI(MiGameSdk.getInstance().getApplication())) ? "" : MD5.getMD5(DeviceHelper.getIMEI(MiGameSdk.getInstance().getApplication()));
        sImeiSha1 = TextUtils.isEmpty(DeviceHelper.getIMEI(MiGameSdk.getInstance().getApplication())) ? "" : SHA1(DeviceHelper.getIMEI(MiGameSdk.getInstance().getApplication()));
        sMacAddress = getMacAddress(MiGameSdk.getInstance().getApplication());
        // The MAC hashes have no emptiness check; a null MAC makes SHA1 on the next line return
        // null.
        sMacAddressMd5 = MD5.getMD5(getMacAddress(MiGameSdk.getInstance().getApplication()));
        sMacAddressSha1 = SHA1(getMacAddress(MiGameSdk.getInstance().getApplication()));
        // Always the fixed text "unknown". getSerial is reached only through the getUniqueID
        // fallback chain.
        sSerial = "unknown";
        sAndroidId = getAndroidId(MiGameSdk.getInstance().getApplication());
        sIpAddress = acquireIpAddress(MiGameSdk.getInstance().getApplication());
        sOsVersion = acquireOSVersion();
        outputInfo();
    }

    /**
     * Returns the first 16 characters of the URL-safe Base64 form of the SHA-1 digest of data,
     * using the default charset. The 20-byte digest encodes to 28 characters plus a line break, so
     * the cut also drops the padding and the break. A null data or any digest failure is caught
     * and yields null.
     */
    private static String SHA1(String data) {
        String retStr;
        try {
            // 创建具有指定算法名称的信息摘要
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            // 使用指定的字节数组对摘要进行最后的更新，然后完成摘要计算
            byte[] sha1_bytes = sha.digest(data.getBytes());
            // Base转64格式,这里保存了16位的字符
            retStr = Base64.encodeToString(sha1_bytes, Base64.URL_SAFE);
            retStr = retStr.substring(0,16);
        } catch (Throwable t) {
            t.printStackTrace();
            retStr = null;
        }
        return retStr;
    }

    /**
     * Recomputes every field from the given context with the same steps as the static initializer.
     * Each call also gives sUUID a new random value.
     */
    public static void init(Context context) {
        Log.d("MiGameSDK","DeviceHelper working");
        // sLang and sRegion are refreshed first, so sUA carries the current values.
        sLang = Locale.getDefault().getLanguage();
        sRegion = acquireDeviceRegion();
        sUA = acquireUA();
        sUUID = UUID.randomUUID().toString();
        sUniqueID = getUniqueID(context);
        sImei = getIMEI(context);
        sImeiMd5 = TextUtils.isEmpty(getIMEI(context)) ? "" : MD5.getMD5(getIMEI(context));
        sImeiSha1 = TextUtils.isEmpty(getIMEI(context)) ? "" : SHA1(getIMEI(context));
        sMacAddress = getMacAddress(context);
        sMacAddressMd5 = MD5.getMD5(getMacAddress(context));
        sMacAddressSha1 = SHA1(getMacAddress(context));
        sSerial = "unknown";
        sAndroidId = getAndroidId(context);
        sIpAddress = acquireIpAddress(context);
        sOsVersion = acquireOSVersion();
        outputInfo();
    }
    /**
     * Reads the marketing-name property through the hidden SystemProperties.get and falls back to
     * the model property when that is empty. A reflection failure is logged and the result stays
     * an empty string.
     */
    public static String acquireDeviceName() {
        String marketName = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            marketName = (String)get.invoke(null, "ro.product.marketname");
            if (TextUtils.isEmpty(marketName)) {
                marketName = (String)get.invoke(null, "ro.product.model");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return marketName;

    }

    /**
     * Picks a vendor region property by probing which vendor flag is set. It then falls back in
     * turn to the product locale region, the first LocaleList entry on API 24 and above, and the
     * default Locale's country. The result is trimmed but may still be empty.
     */
    private static String acquireDeviceRegion() {
        String region = null;
        if (isTargetOS(MIUI_FLAG)) {
            region = getSystemProperties(MIUI_REGION);
        } else if (isTargetOS(EMUI_FLAG)) {
            // This property holds a locale tag, so the last dash-separated part is taken: "zh-CN"
            // gives "CN". An empty value gives an empty region, and the fallbacks below then
            // apply.
            String[] emuiRegion = getSystemProperties(EMUI_REGION).split("-");
            region = emuiRegion[emuiRegion.length-1];
            Log.e("MiGameSDK","EMUI parts-->"+emuiRegion.toString());
        } else if (isTargetOS(OPPO_FLAG)||isTargetOS(VIVO_FLAG)) {
            region = getSystemProperties(OPPO_VIVO_REGION);
        }
        if (TextUtils.isEmpty(region)) {
            region = getSystemProperties(DEFAULT_REGION);
        }
        if (TextUtils.isEmpty(region) && Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            try {
                // LocaleList is reached by reflection. Only these four checked exceptions are
                // caught, and on any of them region stays empty for the Locale fallback.
                Class<?> localList = Class.forName("android.os.LocaleList");

                Object localListInstance = localList.getMethod("getDefault").invoke(null);

                Object size = localListInstance.getClass().getMethod("size").invoke(localListInstance);
                // An empty list leaves region untouched.
                if (size instanceof Integer && (Integer) size>0) {

                    Object singleton = localListInstance.getClass().getMethod("get", int.class).invoke(localListInstance, 0);

                    Object c = singleton.getClass().getMethod("getCountry").invoke(singleton);

                    if (c instanceof String) {
                        region = (String) c;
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

    private static String acquireIpAddress(Context context) {
        String ipAddressByWiFi = getIpAddressFromWifi(context);
        if (TextUtils.isEmpty(ipAddressByWiFi)||"0.0.0.0".equals(ipAddressByWiFi)) {
            return getIpAddressFromNetworkInterface();
        }
        return ipAddressByWiFi;
    }

    /**
     * Builds release_channel_incremental, testing the channel in the order alpha, develop, stable,
     * na. Release "10" on a non-alpha build with incremental "21.3.5" gives "10_develop_21.3.5",
     * because the development test comes before the stable one.
     */
    private static String acquireOSVersion() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSystemProperties("ro.build.version.release")).append("_");
        if (isAlphaBuild()) {
            sb.append("alpha");
        } else if (isDevelopmentVersion()) {
            sb.append("develop");
        } else if (isStableVersion()) {
            sb.append("stable");
        } else {
            sb.append("na");
        }
        sb.append("_").append(Build.VERSION.INCREMENTAL);
        return sb.toString();
    }

    /**
     * Joins manufacturer, device name, OS version string, display id, SDK level, device code,
     * sLang and sRegion with "|". getSystemProperties turns blank properties into empty text, so
     * each value keeps its position.
     */
    public static String acquireUA() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSystemProperties("ro.product.manufacturer")).append("|").append(acquireDeviceName()).append("|").append(acquireOSVersion()).append("|").append(getSystemProperties("ro.build.display.id")).append("|").append(getSystemProperties("ro.build.version.sdk")).append("|").append(getSystemProperties("ro.product.device")).append("|").append(sLang).append("|").append(sRegion);
        return sb.toString();
    }

    /**
     * Mutates the caller's object, adding "ua" (the cached sUA, not recomputed) and "deviceInfo".
     * A null params throws IllegalArgumentException. A JSON failure is only logged, and the
     * summary is still logged afterwards.
     */
    public static void deviceStamp(JSONObject params) {
        if (params != null) {
            try {
                params.put("ua", sUA);
                params.put("deviceInfo", getDevInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("make sure the params can not be null before call deviceStamp");
        }
        outputInfo();
    }

    /**
     * Reads the android_id setting through Settings.System; getUniqueID treats a null result as
     * empty.
     */
    private static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Network type, OS version, model and platform are added unconditionally. Android ID, IMEI and
     * its hashes, IP, MAC, OAID and the unique id are added only after privacy acceptance. Any
     * exception, including one from the network or OAID lookups, is logged and makes the result
     * null.
     */
    public static String getDevInfo() {
        JSONObject devInfo = new JSONObject();
        String devInfoStr = null;
        try {
            devInfo.put("network", NetworkUtils.getAPNType(MiGameSdk.getInstance().getApplication()));
            devInfo.put("os", acquireOSVersion());
            devInfo.put("model", Build.MODEL);
            devInfo.put("platform", "android");
            if(CnConfigsManager.getInstance().isPrivacyAccepted()){
                devInfo.put("androidId",sAndroidId);
                devInfo.put("imei", sImei);
                devInfo.put("imeiSha1",sImeiSha1);
                devInfo.put("imeiMd5",sImeiMd5);
                devInfo.put("ipAddr", sIpAddress);
                devInfo.put("mac",sMacAddress);
                devInfo.put("oaid",IdentifierManager.getOAID(MiGameSdk.getInstance().getApplication()));
                devInfo.put("deviceId",sUniqueID);
            }

            devInfoStr = devInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devInfoStr;
    }

    /**
     * Above API 26, tries IMEI and then MEID for slot 0 by reflection, and finally the legacy
     * getDeviceId; older levels use only the legacy call. Any Throwable, such as a refused
     * permission, yields an empty string, as does a missing telephony service.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                if (Build.VERSION.SDK_INT > 26) {
                    Class<?> tmClass = Class.forName("android.telephony.TelephonyManager");
                    Method getImei = tmClass.getMethod("getImei", int.class);
                    String imeiResult = (String)getImei.invoke(tm, 0);
                    Log.d("MiGameSDK", "sdk_init>26 --> imeiResult read");
                    if (TextUtils.isEmpty(imeiResult)) {
                        Method getMeid = tmClass.getMethod("getMeid", int.class);
                        String meidResult = (String)getMeid.invoke(tm, 0);
                        Log.d("MiGameSDK", "sdk_init>26 --> meidResult read");
                        if (TextUtils.isEmpty(meidResult)) {
                            deviceId = tm.getDeviceId();
                            Log.d("MiGameSDK", "sdk_init>26 --> deviceIDResult read");
                        } else {
                            deviceId = meidResult;
                        }
                    } else {
                        deviceId = imeiResult;
                    }
                } else {
                    deviceId = tm.getDeviceId();
                    Log.d("MiGameSDK", "sdk_init<=26 --> deviceIDResult read");
                }
            }  catch (Throwable e) {
                deviceId = "";
                Log.d("MiGameSDK", "exception--> deviceIDResult -->" + deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Alias used for the IMEI fields; the value can equally be an MEID or a legacy device id.
     */
    private static String getIMEI(Context context) {
        return getDeviceId(context);
    }

    private static String getIpAddressFromNetworkInterface() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = intf
                        .getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /**
     * Converts the Wi-Fi connection's integer address with toStringIP. Without a Wi-Fi service the
     * result stays 0.0.0.0.
     */
    private static String getIpAddressFromWifi(Context context) {
        String ipAddress = "0.0.0.0";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int i = wifiInfo.getIpAddress();
            ipAddress = toStringIP(i);
        }
        return ipAddress;
    }

    /**
     * Below API 23 asks WifiManager. From API 23 it reads the wlan0 interface's hardware address,
     * then the wlan0 sysfs address file when that is empty.
     */
    private static String getMacAddress(Context context) {
        String macAddress;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacAddressFromWifiManager(context);
        } else {
            macAddress = getMacAddressFromNetworkInterfaces();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = getMacAddressFromFile();
            }
        }
        return macAddress;
    }

    /**
     * Returns the file's first line, or null when the file is empty, or an empty string when
     * opening or reading fails. Both readers are closed, and close errors are ignored.
     */
    private static String getMacAddressFromFile() {
        String macAddress = null;
        FileReader fr = null;
        BufferedReader in = null;
        try {
            fr = new FileReader("/sys/class/net/wlan0/address");
            if (fr == null) {
                return null;
            }
            in = new BufferedReader(fr, 1024);
            macAddress = in.readLine();
        } catch (Throwable t) {
            return "";
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable t) {

                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {

                }
            }
        }
        return macAddress;
    }

    /**
     * Only the interface named wlan0 is used. Each byte becomes two uppercase hex digits plus a
     * colon, and the trailing colon is removed, so bytes 0x1A and 0x2B give "1A:2B". No wlan0, a
     * null hardware address or an exception gives an empty string.
     */
    private static String getMacAddressFromNetworkInterfaces() {
        String macAddress = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equals("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                macAddress = res1.toString();
                return macAddress;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }


    /**
     * Reads the MAC from the current Wi-Fi connection info; getMacAddress uses it only below API
     * 23.
     */
    private static String getMacAddressFromWifiManager(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Returns the current SSID with one pair of surrounding double quotes removed; a null SSID
     * becomes empty.
     */
    public static String getSSID(Context context) {
        String ssid;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getSSID() == null) {
            ssid = "";
        } else {
            ssid = wifiInfo.getSSID();
        }
        if (!TextUtils.isEmpty(ssid)
                && ssid.charAt(0) == '"'
                && ssid.charAt(ssid.length() - 1) == '"') {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Below API 26 reads Build.SERIAL; otherwise it calls Build.getSerial by reflection. Any
     * failure is logged and leaves the empty string. getUniqueID uses this as its last resort.
     */
    private static String getSerial() {
        String serial = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            serial = Build.SERIAL;
        } else {
            try {
                Class<?> buildClass = Class.forName("android.os.Build");
                Method getSerial = buildClass.getMethod("getSerial");
                serial = (String)getSerial.invoke(buildClass);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        return serial;
    }

    /**
     * Reads a property through the hidden SystemProperties.get(String). A reflection failure, a
     * null or a whitespace-only value becomes an empty string, so callers can test with isEmpty.
     */
    public static String getSystemProperties(String key) {
        String res = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            res = (String) get.invoke(clazz, key);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return res == null || TextUtils.getTrimmedLength(res) <= 0 ? "" : res;
    }

    /**
     * Falls back through device id, MAC address, Android ID and serial, keeping the first
     * non-empty value. If all four are empty, the result has no usable value.
     */
    private static String getUniqueID(Context context) {

        String uniqueID;
        uniqueID = getDeviceId(context);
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
     * Alpha means the mod_device property ends in "_alpha". getSystemProperties never returns
     * null, so endsWith cannot throw here.
     */
    private static boolean isAlphaBuild() {
        boolean isAlphaBuild = false;
        try {
            String modDevice = getSystemProperties("ro.product.mod_device");
            isAlphaBuild = modDevice.endsWith("_alpha");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAlphaBuild;
    }

    /**
     * A development build has an incremental of three dot-separated numbers, optionally followed
     * by "-internal", such as "21.3.5" or "21.3.5-internal". An incremental containing letters
     * does not match.
     */
    private static boolean isDevelopmentVersion() {
        try {
            String incremental = Build.VERSION.INCREMENTAL;
            if (!TextUtils.isEmpty(Build.VERSION.INCREMENTAL)
                    && incremental.matches("\\d+\\.\\d+\\.\\d+(-internal)?")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires the whole string to be four dot-separated decimal groups, each checked against its
     * group's numeric alternation.
     */
    private static boolean isIpv4(String ip) {
        String pattern = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
                + "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
                + "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
                + "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(ip);
        return m.matches();
    }

    /**
     * True only when the named package is installed and flagged as a system app; an absent package
     * gives false.
     */
    private static boolean isMiui(Context ctx) {
        boolean isSuc = false;
        PackageManager mPm = ctx.getPackageManager();
        try {
            PackageInfo pi = mPm.getPackageInfo("com.miui.cloudservice", 0);
            isSuc = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            isSuc = false;
        }
        return isSuc;
    }

    /**
     * Stable means a "user" build type whose incremental is not in the development format.
     */
    private static boolean isStableVersion() {
        return "user".equals(Build.TYPE) && !isDevelopmentVersion();
    }

    /**
     * Runs getprop for the property in a subprocess and counts any non-empty first output line as
     * the property being set. An I/O failure leaves value null, so the result is false. The
     * process is destroyed in finally.
     */
    private static boolean isTargetOS(String property) {
        BufferedReader bufferedReader = null;
        String value = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec("getprop " + property);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return !TextUtils.isEmpty(value) ? true : false;
    }

    /**
     * Logs the current field values. The identifier fields are logged only after privacy
     * acceptance; language, region, IP, UA and UUID are always logged.
     */
    private static void outputInfo(){
        Log.e("MiGameSDK","----------------------device-----------------------");
        Log.d("MiGameSDK","DeviceUtils sUA-->"+sUA);
        Log.d("MiGameSDK","DeviceUtils sUUID-->"+sUUID);
        if (CnConfigsManager.getInstance().isPrivacyAccepted()) {
            Log.d("MiGameSDK","DeviceUtils sUniqueID-->"+sUniqueID);
            Log.d("MiGameSDK","DeviceUtils sImei-->"+sImei);
            Log.d("MiGameSDK","DeviceUtils sImeiMd5-->"+sImeiMd5);
            Log.d("MiGameSDK","DeviceUtils sImeiSha1-->"+sImeiSha1);
            Log.d("MiGameSDK","DeviceUtils sMacAddress-->"+sMacAddress);
            Log.d("MiGameSDK","DeviceUtils sMacAddressMd5-->"+sMacAddressMd5);
            Log.d("MiGameSDK","DeviceUtils sMacAddressSha1-->"+sMacAddressSha1);
            Log.d("MiGameSDK","DeviceUtils sSerial-->"+sSerial);
            Log.d("MiGameSDK","DeviceUtils sAndroidId-->"+sAndroidId);
        }
        Log.d("MiGameSDK","DeviceUtils sLang-->"+sLang);
        Log.d("MiGameSDK","DeviceUtils sRegion-->"+sRegion);
        Log.d("MiGameSDK","DeviceUtils sIpAddr-->"+sIpAddress);
        Log.e("MiGameSDK","----------------------end-----------------------");
    }

    /**
     * Reads the lowest byte as the first octet, so 0x0100A8C0 gives 192.168.0.1.
     */
    private static String toStringIP(int ip) {
        return (ip & 0xFF) + "."
                + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }
}
