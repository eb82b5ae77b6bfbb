/*
 * Builds the plugin registry from parsed config: each section maps channel id strings to class
 * names, which are instantiated by reflection into ordered maps, and the center array becomes a
 * list of ints. The constructor also adds the user and purchase routers to MiGameSdk's listener
 * lists, so each construction adds them again.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.helper.CnPurchaseRouter;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.share.IShare;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * osdk_plugins.json 的插件配置:
 * {"user":{"渠道id":"登录插件类名"}, "pay":{"渠道id":"支付插件类名"}, "share":{"渠道id":"分享插件类名"}, "center":[模块id]}
 * 插件按配置顺序实例化;用户、支付路由在此登记到 MiGameSdk。
 */
public class PluginParams {
    private Map<Integer, IUser> userPlugins;
    private Map<Integer, IPay> payPlugins;
    private Map<Integer, IShare> sharePlugins;
    private List<Integer> centerPlugins = new ArrayList<>();

    public PluginParams(JSONObject json) {
        // A missing section yields an empty map, not null.
        userPlugins = createPlugins(json.optJSONObject("user"), IUser.class);
        payPlugins = createPlugins(json.optJSONObject("pay"), IPay.class);
        sharePlugins = createPlugins(json.optJSONObject("share"), IShare.class);
        JSONArray center = json.optJSONArray("center");
        for (int i = 0; center != null && i < center.length(); i++) {
            // optInt turns a non-numeric entry into 0.
            centerPlugins.add(center.optInt(i));
        }
        MiGameSdk.getInstance().getLoginListeners().add(CnUserRouter.getInstance());
        MiGameSdk.getInstance().getPurchaseListeners().add(CnPurchaseRouter.getInstance());
    }

    /**
     * 实例化失败的插件只记日志,不加入列表
     */
    private static <T> Map<Integer, T> createPlugins(JSONObject plugins, Class<T> type) {
        // LinkedHashMap keeps the order in which keys() returns the entries.
        Map<Integer, T> result = new LinkedHashMap<>();
        if (plugins == null) {
            return result;
        }
        Iterator<String> keys = plugins.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String className = plugins.optString(key);
            try {
                // A non-numeric key, an unknown class, a class with no public no-argument
                // constructor, or one not implementing type throws here, and only that entry is
                // skipped. Keys "01" and "1" both become 1, and the later one replaces the
                // earlier.
                result.put(Integer.valueOf(key), type.cast(Class.forName(className).newInstance()));
            } catch (Exception e) {
                Log.e("MiGameSDK", "plugin " + key + " init failed -->" + className, e);
            }
        }
        return result;
    }

    public Map<Integer, IUser> getUserPlugins() {
        return userPlugins;
    }

    public Map<Integer, IPay> getPayPlugins() {
        return payPlugins;
    }

    public Map<Integer, IShare> getSharePlugins() {
        return sharePlugins;
    }

    public List<Integer> getCenterPlugins() {
        return centerPlugins;
    }
}
