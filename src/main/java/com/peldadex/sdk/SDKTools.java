/*
 * Static helpers that check the network, read a whole assets file as a UTF-8 string, and show or
 * hide a blocking progress dialog. showProgressTip returns the dialog, which the caller later
 * passes to hideProgressTip.
 */
package com.peldadex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SDKTools {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // A missing context or connectivity service counts as no network rather than an error.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and a network that is
        // present must also be connected.
        return info != null && info.isConnected();
    }

    /**
     * 读取assets下的文件内容，读不到时返回null
     */
    public static String getAssetConfigs(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 1 KB chunks until read returns -1, so a file of any size ends up whole in
            // the buffer.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes only after the whole file is buffered, so a multibyte character split across
            // two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("PeldaDexSDK", "read assets " + fileName + " failed: " + e.getMessage());
            return null;
        } finally {
            // Closes the stream on both success and failure, and a close error is only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static ProgressDialog showProgressTip(Context context, String tip) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(tip);
        // Not cancelable, so the user cannot dismiss it, and only hideProgressTip closes it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void hideProgressTip(ProgressDialog dialog) {
        // Does nothing for a null or already dismissed dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
