/*
 * Static entry point that turns either an event bean or an H5 JSON string into a ReportSDK custom
 * event. The bean path takes the event name and the reflected field map from BaseEntity. The JSON
 * path uses the "event" key as the name and every other key as a string parameter. Neither path
 * keeps state, and init only logs.
 */
package com.peldadex.sdk.analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.bean.BaseEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点入口：把事件bean或H5传来的事件JSON交给ReportSDK上报。
 * ReportSDK未初始化时，事件由ReportSDK丢弃并打印日志。
 */
public class Analytics {

    private static final String TAG = "ReportSDK";

    /**
     * 由ReportSDK.init调用；之后的事件经ReportSDK送到各上报插件
     */
    public static void init(Application application) {
        // Only logs the package name, and no reporter is set up here.
        Log.d(TAG, "Analytics init with " + application.getPackageName());
    }

    /**
     * 上报一个事件bean，事件名取bean的event，参数取其@ParamsName字段
     */
    public static void track(BaseEntity entity) {
        // A null bean is ignored without logging.
        if (entity == null) {
            return;
        }
        Map<String, Object> params = entity.toMap();
        Log.d(TAG, "track " + entity.getEvent() + " " + params);
        ReportSDK.getInstance().onCustomEvent(entity.getEvent(), params);
    }

    /**
     * H5页面上报的事件：{"event":"click","tip":"...",...}，event为事件名，其余为参数
     */
    public static void track(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            String event = object.optString("event");
            // A JSON object whose event is missing or empty is logged and dropped.
            if (TextUtils.isEmpty(event)) {
                Log.e(TAG, "h5 track without event: " + json);
                return;
            }
            Map<String, Object> params = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"event".equals(key)) {
                    // Each value is stored through optString, so numbers and nested objects arrive
                    // as text: {"event":"click","n":3} reports click with n="3".
                    params.put(key, object.optString(key));
                }
            }
            Log.d(TAG, "track " + event + " " + params);
            ReportSDK.getInstance().onCustomEvent(event, params);
        } catch (JSONException e) {
            // Malformed JSON is logged and ignored, never thrown to the caller.
            Log.e(TAG, "h5 track data is not json: " + json);
        }
    }
}
