/*
 * Builds MD5 request signatures. Parameters are sorted by key and joined as "key=value" pairs with
 * "&", then the app key (and, for V3, also the token's sign key) is appended with no separator
 * before hashing. The JSONObject variants gather top-level non-empty values other than "sign",
 * read the app key from the SDK configuration and write the digest back under "sign". They must
 * therefore run after every other field is in place.
 */
package com.xiaomi.mgp.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.utils.EncryptUtils;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtils {
    private static final String TAG = "MiGameSDK";

    /**
     * Plain String.compareTo order by UTF-16 code unit, so "Zeta" sorts before "alpha".
     */
    private static Comparator<String> ascendingComparator = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            return s1.compareTo(s2);
        }
    };

    /**
     * Returns null for a null or empty map, or for a null or empty key. Example: {b=2, a=1} with
     * key "K" hashes the text "a=1&b=2K".
     */
    public static String encStr(Map<String, String> argsMap, String appkey) {
        if (argsMap == null || appkey == null || "".equalsIgnoreCase(appkey) || argsMap.size() == 0) {
            return null;
        }

        Map<String, String> ascendMap = new TreeMap<String, String>(ascendingComparator);
        ascendMap.putAll(argsMap);

        StringBuffer sb = new StringBuffer();
        sb.append(getAscendStr(ascendMap));
        sb.append(appkey);
        String result = EncryptUtils.md5(sb.toString());
        Log.d(TAG, "end:" + result);
        return result;
    }

    /**
     * 参数签名
     */
    public static void encStr(JSONObject jsonObject) {
        // Values go through toString, so nested objects are signed as their JSON text and numbers
        // as their digits. Empty values and the old sign are left out, which lets an already
        // signed object be re-signed after a field changes.
        if (jsonObject != null) {
            Map<String, String> argsMap = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            try {
                while (it.hasNext()) {
                    String keyTmp = it.next();
                    String valueTmp = jsonObject.get(keyTmp).toString();
                    if (!"sign".equals(keyTmp) && !TextUtils.isEmpty(valueTmp)) {
                        argsMap.put(keyTmp, valueTmp);
                    }
                }
                String appkey = MiGameSdk.getInstance().getSdkConfigurations().getString("appkey");
                jsonObject.put("sign", encStr(argsMap, appkey));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same field selection as encStr, but the appended secret is the app key followed by the
     * current MiToken sign key, as in "a=1&b=2" + appkey + signKey.
     */
    public static void encStrV3(JSONObject jsonObject) {
        if (jsonObject != null) {
            Map<String, String> argsMap = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            try {
                while (it.hasNext()) {
                    String keyTmp = it.next();
                    String valueTmp = jsonObject.get(keyTmp).toString();
                    if (!"sign".equals(keyTmp) && !TextUtils.isEmpty(valueTmp)) {
                        argsMap.put(keyTmp, valueTmp);
                    }
                }
                String appkey = MiGameSdk.getInstance().getSdkConfigurations().getString("appkey");
                String signKey = MiToken.getInstance().getSignKey();


                Map<String, String> ascendMap = new TreeMap<String, String>(ascendingComparator);
                ascendMap.putAll(argsMap);

                StringBuffer sb = new StringBuffer();
                sb.append(getAscendStr(ascendMap));
                sb.append(appkey);
                sb.append(signKey);
                String sign = EncryptUtils.md5(sb.toString());
                Log.d(TAG, "end:" + sign);
                jsonObject.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 传入参数升序排序
     */
    public static String getAscendStr(Map<String, String> data) {
        // Null or empty input returns null, whereas a map holding only sign keys returns an empty
        // string.
        if (data == null || data.size() == 0) {
            return null;
        }
        Map<String, String> tempMap = new TreeMap<String, String>(ascendingComparator);
        tempMap.putAll(data);
        Set<Map.Entry<String, String>> entry = tempMap.entrySet();
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, String> en : entry) {
            // Drops "sign" in any letter case, so a "SIGN" key is excluded too.
            if (!"sign".equalsIgnoreCase(en.getKey())) {
                buffer.append(en.getKey());
                buffer.append("=");
                buffer.append(en.getValue());
                buffer.append("&");
            }
        }
        // Removes the trailing "&" left after the last pair.
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * Recomputes the digest and compares it ignoring case, so uppercase and lowercase hex both
     * match. A null or empty key makes encStr return null, so the check fails.
     */
    public static boolean isSignOk(Map<String, String> argsMap, String appkey, String sign) {
        if (argsMap == null || sign == null || argsMap.size() == 0) {
            return false;
        }
        String result = encStr(argsMap, appkey);
        if (result != null && result.equalsIgnoreCase(sign)) {
            return true;
        }
        return false;
    }
}
