/*
 * Reads configuration from files in the app's assets, either a .properties file into a map of
 * trimmed strings or a JSON file into a JSONObject. The properties path prints read errors and
 * returns whatever was loaded. The JSON path turns any read or parse error into a RuntimeException
 * naming the file.
 */
package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesUtils {
    /**
     * A missing or unreadable file gives an empty map, because loadAssetsProperties returns an
     * empty Properties on failure.
     */
    public static Map<String, String> obtainAssetsConfigs(Context context, String file) {
        Properties properties = loadAssetsProperties(context, file);
        Map<String, String> result = new HashMap<>();

        for (Map.Entry<Object, Object> objectEntry : properties.entrySet()) {
            String key = objectEntry.getKey().toString().trim();
            String value = objectEntry.getValue().toString().trim();

            // Keys that differ only by surrounding spaces collapse to one key after trimming. The
            // first one met in the unordered Properties iteration wins.
            if (!result.containsKey(key)) {
                result.put(key, value);
            }
        }
        return result;
    }

    private static Properties loadAssetsProperties(Context context, String file) {
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = context.getAssets().open(file);
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * 读取assets目录下的json文件
     */
    public static JSONObject obtainAssetsPlugin(Activity activity, String fileName) {

        // Lines are appended without their line breaks, so the JSON text is read as a single line.
        // Line breaks between tokens are only whitespace to the parser.
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = activity.getAssets().open(fileName);
            // With no charset given, InputStreamReader decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            //一次读入一行，直到读入null为文件结束
            while ((line = reader.readLine()) != null) {
                //操作每一行数据
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(fileName + " file init failed");
        } finally {
            try {
                if(reader!=null) {
                    reader.close();
                }
                if(is!=null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //这里读取完毕
        JSONObject json = null;

        try {
            json = new JSONObject(sb.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(fileName + " file init failed");
        }
        return json;
    }
}
