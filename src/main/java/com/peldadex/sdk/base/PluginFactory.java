/*
 * Creates channel plugin objects by reflection from a type-to-class-name table read from an assets
 * JSON file. getInstance hands out one lazily built factory, and getSupportedPlugins parses the
 * file on first use and caches the map. initPlugin looks up the class name for a type and
 * instantiates it. The asset read and the Activity constructor both use PeldaDexSDK's context, so
 * that context should be set before the first initPlugin call.
 */
package com.peldadex.sdk.base;

import android.app.Activity;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.report.ReporterAssetsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按assets/peldadex_plugin_config.json创建渠道插件：
 * {"plugins":[{"type":1,"name":"类名"}]}，type 1 用户，2 支付，8 统计。
 * 插件有(Activity)构造时传入当前Activity，否则用无参构造。
 */
public class PluginFactory {

    public static final String PLUGIN_CONFIG_FILE = "peldadex_plugin_config.json";

    private static PluginFactory instance;

    /**
     * Maps a type code to a fully qualified class name; null until the first read, then reused as
     * long as this factory lives, so later edits to the asset are not seen.
     */
    private Map<Integer, String> supportedPlugins;

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    private Map<Integer, String> getSupportedPlugins() {
        if (supportedPlugins == null) {
            supportedPlugins = new HashMap<>();
            JSONObject config = ReporterAssetsUtils.obtainAssetsPlugin(PeldaDexSDK.getInstance().getContext(), PLUGIN_CONFIG_FILE);
            JSONArray plugins = config.optJSONArray("plugins");
            // A missing plugins array leaves the map empty, so every initPlugin call returns null;
            // for duplicate type entries the later one wins, since put overwrites.
            for (int i = 0; plugins != null && i < plugins.length(); i++) {
                JSONObject plugin = plugins.optJSONObject(i);
                supportedPlugins.put(plugin.optInt("type"), plugin.optString("name"));
            }
            Log.d("PeldaDexSDK", "plugins:" + supportedPlugins);
        }
        return supportedPlugins;
    }

    /**
     * 没有配置该类型，或类不能创建时返回null
     */
    public Object initPlugin(int type) {
        String name = getSupportedPlugins().get(type);
        if (name == null) {
            Log.d("PeldaDexSDK", "no plugin of type " + type);
            return null;
        }
        try {
            Class<?> clazz = Class.forName(name);
            try {
                // The (Activity) constructor is tried first with the SDK context as its argument;
                // if that object is not an Activity, newInstance throws and the outer catch
                // returns null.
                return clazz.getDeclaredConstructor(Activity.class).newInstance(PeldaDexSDK.getInstance().getContext());
            } catch (NoSuchMethodException e) {
                // Only a missing (Activity) constructor falls back to the no-argument one; any
                // other failure goes straight to null.
                return clazz.getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            Log.e("PeldaDexSDK", "init plugin " + name + " failed.", e);
            return null;
        }
    }
}
