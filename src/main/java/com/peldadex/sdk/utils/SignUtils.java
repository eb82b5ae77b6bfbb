/*
 * Computes request signatures. The entries of a map or JSON object, minus sign and empty values,
 * are sorted by key and joined as key=value pairs with &. The app key is appended, and in encStrV3
 * also the XmToken sign key, before hashing with EncryptUtils.md5. isSignOk and isSignOkByMap
 * check a received sign by recomputing it with encStr(Map, String) and comparing without regard to
 * letter case.
 */
package com.peldadex.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 签名管理
 */

public class SignUtils {

    /**
     * 升序比较器
     */
    private static Comparator<String> ascendingComparator = new Comparator<String>() {
        @Override
        //compareTo 比较的是每个string的字符串的大小，一般来说，比较的是ASCII码，
        // 一般来说是：大写-->小写，数字--》字母，如果数字比较，从数字的最高位开始比较的
        public int compare(String o1, String o2) {
            // Plain String.compareTo orders by UTF-16 code units, so "B" sorts before "a" and "10"
            // before "9".
            return o1.compareTo(o2);
        }
    };

    /**
     * 与encStr类似，只不过会额外拼接XmToken的signKey
     */
    public static String encStrV3(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }

        Map<String,String> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        String key;
        try {
            while (iterator.hasNext()){
                key =  iterator.next();
                // Values become text through toString, so a JSON null becomes "null" and nested
                // objects become their JSON text. sign and empty values are left out.
                String value = jsonObject.get(key).toString();

                if (!"sign".equals(key) && !TextUtils.isEmpty(value)){
                    map.put(key,value);
                }
            }

            String appKey = PeldaDexSDK.getInstance().getAppKey();
            String signKey = XmToken.getInstance().getSignKey();

            Map<String ,String> iMap = new TreeMap<>(ascendingComparator);

            iMap.putAll(map);

            StringBuffer stringBuffer = new StringBuffer();

            // The sorted pairs come from getAscendStr. If no usable entry remains it returns null,
            // which StringBuffer appends as the text "null".
            String signTemp = getAscendStr(map);

            stringBuffer.append(signTemp);

            // The order is pairs, then app key, then sign key, with no separators. For example,
            // {b=2, a=1} hashes "a=1&b=2" + appKey + signKey.
            stringBuffer.append(appKey);
            stringBuffer.append(signKey);

            Log.d("PeldaDexSDK", "before:" + signTemp);

            String result = EncryptUtils.md5(stringBuffer.toString());

            Log.d("PeldaDexSDK", "end:" + result);

            return result;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    //jsonObject to Map<String,String>,sign 按照业务方的appKey拼接
    public static String encStr(JSONObject jsonObject){

        // Null or empty objects return null. The app key is read from PeldaDexSDK, not passed in.
        if (jsonObject == null || jsonObject.length() <= 0){
            return null;
        }

        Map<String,String> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        String key;
        try {
            while (iterator.hasNext()){
                key =  iterator.next();
                String value = jsonObject.get(key).toString();

                if (!"sign".equals(key) && !TextUtils.isEmpty(value)){
                    map.put(key,value);
                }
            }

            String appKey = PeldaDexSDK.getInstance().getAppKey();

            Map<String ,String> iMap = new TreeMap<>(ascendingComparator);

            iMap.putAll(map);

            StringBuffer stringBuffer = new StringBuffer();

            Iterator<Map.Entry<String, String>> entryIterator = iMap.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (entryIterator.hasNext()){
                entry = entryIterator.next();
                if ("sign".equalsIgnoreCase(entry.getKey())
                        || TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())){
                    continue;
                }

                stringBuffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }

            // Drops the trailing &. If every entry was filtered out the buffer is empty,
            // deleteCharAt throws, and the catch returns null.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

            stringBuffer.append(appKey);

            String result = EncryptUtils.md5(stringBuffer.toString());

            return result;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static String encStr(Map<String,String> map, String appKey){

        // A null or empty map or app key returns null before any hashing.
        if (map == null || appKey == null || "".equalsIgnoreCase(appKey) || map.size() == 0){
            return null;
        }

        Map<String ,String> iMap = new TreeMap<>(ascendingComparator);

        iMap.putAll(map);

        StringBuffer stringBuffer = new StringBuffer();

        Iterator<Map.Entry<String, String>> iterator = iMap.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iterator.hasNext()){
            entry = iterator.next();
            // The sign key is matched ignoring case, and entries with empty keys or values are
            // skipped. For example, {b="2", a="1", c="", sign="x"} with key "k" hashes "a=1&b=2k".
            if ("sign".equalsIgnoreCase(entry.getKey())
                    || TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())){
                continue;
            }

            stringBuffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }

        // When every entry was skipped there is nothing to sign, so null is returned instead of a
        // hash of the key alone.
        if (stringBuffer.length() == 0){
            return null;
        }
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        stringBuffer.append(appKey);

        return EncryptUtils.md5(stringBuffer.toString());
    }

    /**
     * 验签功能,重新计算签名并与传入的sign比较
     */
    public static boolean isSignOk(Map<String,String> map, String appKey, String sign) {
        boolean result = false;
        // A null or empty map, or a null sign, gives false, and a null app key makes encStr return
        // null, which also gives false.
        if (map == null || sign == null || map.size() == 0){
            return result;
        }

        String valuesStr = encStr(map, appKey);
        // The comparison ignores case, so a sign differing only in letter case still matches.
        if (valuesStr != null && valuesStr.equalsIgnoreCase(sign)){
            result = true;
        }

        return result;
    }

    public static boolean isSignOkByMap(Map<String,String[]> paramMap, String appKey, String sign){
        boolean result = false;
        if (paramMap == null || sign == null || paramMap.size() == 0){
            return result;
        }

        Map<String, String> map = new HashMap<>();
        Iterator<Map.Entry<String, String[]>> iterator = paramMap.entrySet().iterator();
        Map.Entry<String, String[]> entry;
        String[] values;
        while (iterator.hasNext()){
            entry = iterator.next();
            values = entry.getValue();
            // Only the first value of each array is used, and keys with null or empty arrays drop
            // out of the signature.
            if (values == null || values.length <= 0){
                continue;
            }
            map.put(entry.getKey(), values[0]);
        }

        result = isSignOk(map, appKey, sign);
        return result;
    }

    //按key升序拼接成 key=value&key=value，跳过sign
    public static String getAscendStr(Map<String,String> map){
        String result = null;
        if (map == null || map.size() == 0){
            return result;
        }

        Map<String ,String> iMap = new TreeMap<>(ascendingComparator);

        iMap.putAll(map);

        StringBuffer stringBuffer = new StringBuffer();

        Iterator<Map.Entry<String, String>> iterator = iMap.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iterator.hasNext()){
            entry = iterator.next();
            // Unlike encStr, only sign is skipped here: an empty value gives "key=" and a null
            // value gives "key=null". A map holding only sign returns "", while a null or empty
            // map returns null.
            if ("sign".equalsIgnoreCase(entry.getKey())){
                continue;
            }

            stringBuffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }

        if (stringBuffer.length() > 0){
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        return stringBuffer.toString();
    }
}
