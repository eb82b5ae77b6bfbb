/*
 * Reads files from the app's assets folder. obtainAssetsConfigs turns a properties file into a map
 * of trimmed keys and values, and obtainAssetsPlugin joins a text file's lines and parses them as
 * one JSON object. The two methods fail differently: a missing or unreadable properties file only
 * prints a stack trace and yields an empty or partial map, while any read or parse failure of the
 * JSON file throws a RuntimeException naming the file.
 */
package com.peldadex.sdk.report;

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

public class ReporterAssetsUtils {

    /**
     * IOException is printed and swallowed, so the caller gets whatever was loaded before the
     * failure, often nothing.
     */
    private static Properties loadAssetsProperties(Context context, String assetsFileName){
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = context.getAssets().open(assetsFileName);
            properties.load(is);
        } catch (IOException exception) {
            exception.printStackTrace();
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
     * 读取assets下的配置
     */
    public static Map<String, String> obtainAssetsConfigs(Context context, String assetsFileName) {
        Properties properties = loadAssetsProperties(context, assetsFileName);
        Map<String, String> configs = new HashMap<>();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            // If two keys become equal after trimming, the first one the iteration meets is kept;
            // Properties iteration order is unspecified, so which value wins is not fixed.
            String key = entry.getKey().toString().trim();
            String value = entry.getValue().toString().trim();
            if (!configs.containsKey(key)) {
                configs.put(key, value);
            }
        }
        return configs;
    }

    public static JSONObject obtainAssetsPlugin(Context context, String assetsFileName){
        InputStream is = null;
        BufferedReader br = null;
        StringBuffer config = new StringBuffer();
        try {
            is = context.getAssets().open(assetsFileName);
            br = new BufferedReader(new InputStreamReader(is));
            String temp = null;
            // readLine drops the line terminators, so the lines are joined into a single string
            // before parsing.
            while ((temp = br.readLine()) != null){
                config.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw  new RuntimeException(assetsFileName+" file init failed");
        } finally {
            try{
                if (br != null) {
                    br.close();
                }
                if (is != null) {
                    is.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        JSONObject configJson = null;
        try {
            // An empty file gives an empty string, which fails here and is rethrown as a
            // RuntimeException.
            configJson = new JSONObject(config.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            throw  new RuntimeException(assetsFileName+" file init failed");
        }
        return configJson;
    }
}
