/*
 * Supplies the login channel list. It prefers a JSON copy cached in the app-private file
 * .file_channels_config and otherwise fetches the configuration from the server. getChannels
 * resets the list and builds it with readFromFile and parse on a cache hit. On a miss it builds
 * the list from the response's loginConfig array and then stores the whole response with
 * writeToFile. delete removes the cache, so the next getChannels call goes to the network.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiChannelsConfig {
    private static MiChannelsConfig mInstance;
    private static final String DIR_CONFIG_FILE = ".file_channels_config";

    /**
     * Replaced by a new list at the start of each getChannels, and the callback receives this same
     * object.
     */
    private List<MiChannel> mChannels = new ArrayList<>();

    public interface OnGetChannelsCallback {
        void onGetChannelsCompleted(boolean success, List<MiChannel> channels);
    }

    public static MiChannelsConfig getInstance() {
        synchronized (MiChannelsConfig.class) {
            if (mInstance == null) {
                synchronized (MiChannelsConfig.class) {
                    mInstance = new MiChannelsConfig();
                }
            }
        }
        return mInstance;
    }

    private void parse(JSONObject root) {
        JSONArray array = root.optJSONArray("loginConfig");
        // A missing or empty loginConfig leaves the list empty rather than failing.
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            mChannels.add(new MiChannel("LOGIN_TYPES", array.optJSONObject(i)));
        }
    }

    /**
     * Returns null when the file is absent, cannot be read or is not valid JSON; every such
     * exception is only logged.
     */
    private JSONObject readFromFile() {
        JSONObject result = null;
        FileInputStream fis = null;
        StringBuilder builder = new StringBuilder();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            fis = MiGameSdk.getInstance().getContext().openFileInput(DIR_CONFIG_FILE);
            byte[] buffer = new byte[1024];
            int len;
            // Copies 1024-byte chunks until read returns -1 at end of file.
            while ((len = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            // The bytes are decoded with the platform default charset, matching getBytes() in
            // writeToFile.
            builder.append(bos.toString());
            Log.d("MiGameSDK", "read cache data -->" + builder.toString());
            result = new JSONObject(builder.toString());
        } catch (Exception e) {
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
        return result;
    }

    private void writeToFile(JSONObject json) {
        if (json == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier contents of the cache file.
            fos = MiGameSdk.getInstance().getContext().openFileOutput(DIR_CONFIG_FILE, Context.MODE_PRIVATE);
            fos.write(json.toString().getBytes());
            fos.flush();
        } catch (Exception e) {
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

    public void delete(){
        MiGameSdk.getInstance().getContext().deleteFile(DIR_CONFIG_FILE);
    }

    /**
     * Callback must not be null. A cache hit answers without any network request. Each call
     * answers a new list.
     */
    public void getChannels(final OnGetChannelsCallback callback) {
        mChannels = new ArrayList<>();
        // A cache hit reports success even when the cached loginConfig is empty, giving an empty
        // list.
        if (readFromFile() != null) {
            parse(readFromFile());
            callback.onGetChannelsCompleted(true, mChannels);
        } else {
            long appId = MiGameSdk.getInstance().getAppId();
            JSONObject params = new JSONObject();
            try {
                // appid here comes from MiGameSdk.getAppId as a long, together with a fixed
                // sdkVersion string.
                params.put("appid", appId);
                params.put("sdkVersion", "1.7.6.1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpSender.sendSynPost(UrlPath.getInstance().fetchConfigs(), params, new HttpListener() {

                @Override
                public void onSuccess(int code, JSONObject result, String message) {
                    // A null response, or one with a missing or null loginConfig, fails with a
                    // null list and caches nothing.
                    if (result == null || result.isNull("loginConfig")) {
                        callback.onGetChannelsCompleted(false, null);
                        return;
                    }
                    JSONArray array = result.optJSONArray("loginConfig");
                    if(array == null || array.length() == 0) {
                        callback.onGetChannelsCompleted(false, null);
                        return;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        mChannels.add(new MiChannel("LOGIN_TYPES", array.optJSONObject(i)));
                    }
                    // The callback runs before caching. Only responses with a non-empty
                    // loginConfig are written, and the whole object is stored so that parse later
                    // finds the same key.
                    callback.onGetChannelsCompleted(true, mChannels);
                    writeToFile(result);
                }

                @Override
                public void onFailed(int code, String message) {
                    // A network failure reports false with a null list and leaves any existing
                    // cache unchanged.
                    callback.onGetChannelsCompleted(false, null);
                }
            });
        }

    }
}
