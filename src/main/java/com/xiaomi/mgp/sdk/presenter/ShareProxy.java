/*
 * Singleton that dispatches share requests to the share plugins, keyed by channel id. The plugin
 * map is read once, in the private constructor, so it reflects the plugin params at the first
 * getInstance call. init must run with an Activity before share, since share returns early while
 * isInited is false. share picks the plugin for the channel and, for photo shares, first loads the
 * bitmap through judgeFormat. onActivityResult passes results to every plugin.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.share.IShare;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方分享功能
 */
public class ShareProxy {
    private static ShareProxy mInstance;
    private Map<Integer, IShare> shareMap = new HashMap<>();
    /**
     * Set inside the init loop, so it stays false when the map is empty.
     */
    boolean isInited = false;

    //申请的权限
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private ShareProxy() {
        shareMap = MiGameSdk.getInstance().getPluginParams().getSharePlugins();
    }


    public static ShareProxy getInstance() {
        if (mInstance == null) {
            synchronized (ShareProxy.class) {
                if (mInstance == null) {
                    mInstance = new ShareProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * third sdk init
     */
    public void init(Activity activity) {
        if (shareMap == null) {
            return;
        } else {
            // Every plugin is initialised with the same activity; a null map makes init return
            // without setting isInited.
            for (int key : shareMap.keySet()) {
                shareMap.get(key).init(activity);
                isInited = true;
            }
        }
    }

    /**
     * 根据图片资源名或图片路径加载分享图片
     */
    public Bitmap judgeFormat(MiGameShareParams value, Context context) {
        Log.d("MiGameSDK", "MiGameShareParams" + value.toString());
        String name = "";
        Bitmap drawable = null;
        if (!TextUtils.isEmpty(value.getImageName())) {
            // The resource name is the image name cut at its last dot, so "share.png" looks up the
            // drawable "share"; a name with no dot leaves name empty.
            int position = value.getImageName().lastIndexOf(".");
            if (position != -1) {
                name = value.getImageName().substring(0, position);
            }
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            drawable = BitmapFactory.decodeResource(context.getResources(), resId);
        }

        // When both fields are set, the path branch runs second, and its bitmap overwrites the
        // resource one.
        if (!TextUtils.isEmpty(value.getImagePath())) {
                Log.e("MiGameSDK", "处理前Path---------------->" + value.getImagePath());
                FileInputStream fis = null;
                String pathData = value.getImagePath();
                String name1 = MiGameSdk.getInstance().getContext().getPackageName();
                try {

                    // Rebuilds the path on this device: the part before the package name comes
                    // from getExternalFilesDir, the rest from the given path. For example, dir
                    // /x/Android/data/pkg/files with path /y/pkg/files/a.png gives
                    // /x/Android/data/pkg/files/a.png.
                    if (pathData.contains(name1)) {
                        String path = MiGameSdk.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath();
                        int startIndex = path.indexOf(name1);
                        pathData = path.substring(0, startIndex) + pathData.substring(pathData.indexOf(name1));
                    } else {
                        Log.e("MiGameSDK", "找不到对应包名");
                    }
                    Log.e("MiGameSDK", "处理前Path---------------->" + pathData);
                    fis = new FileInputStream(pathData);
                } catch (FileNotFoundException e) {
                    // A missing file is only printed, and fis stays null when decoding runs next.
                    e.printStackTrace();
                }
                drawable = BitmapFactory.decodeStream(fis);
                // Closed only after decodeStream has consumed it.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
        return drawable;
    }


    /**
     * onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No key or requestCode filter: each plugin receives each result.
        for (Map.Entry<Integer, IShare> shareEntry : shareMap.entrySet()) {
            shareEntry.getValue().onActivityResult(requestCode, resultCode, data);
            Log.d("MiGameSDK", "The current iterator entry key is --->" + shareEntry.getValue());
        }
    }


    /***
     * 分享的方式
     * @param channelId 渠道id
     * @param value 分享的数据Bean
     */
    public void share(final Activity activity, final int channelId, final MiGameShareParams value) {
        // Checks run in order: init state, then the params, then whether the channel has a plugin,
        // and each failed check logs and returns.
        if (!isInited) {
            Log.e("MiGameSDK", "The share plugin is not inited or inited failed");
            return;
        }
        if (value == null) {
            Log.e("MiGameSDK", "Please check the shareParams,it can not be null");
            return;
        }
        if (shareMap.size() <= 0 || shareMap.get(channelId) == null) {
            Log.e("MiGameSDK", "The current aar is not support share plugins,please check the osdk.json");
            return;
        } else {
            // Type 10010 shares the params as a link. Type 10020 first stores the bitmap from
            // judgeFormat, using the SDK context, and then shares it as a photo. Any other type
            // only logs.
            switch (value.getType()) {
                case 10010:
                    shareMap.get(channelId).shareLink(value);
                    break;
                case 10020:
                    value.setBitmap(judgeFormat(value, MiGameSdk.getInstance().getContext()));
                    shareMap.get(channelId).sharePhoto(value);
                    break;
                default:
                    Log.d("MiGameSDK", "please confirm your share type according to demo");
                    break;
            }
        }
    }


}
