/*
 * Holds share parameters: a type, an image given by drawable name or file path, and an optional
 * bitmap; unset fields stay 0 or null.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.graphics.Bitmap;

/**
 * 分享参数: type 10010 链接, 10020 图片(imageName 为 drawable 名, 或 imagePath 为文件路径)
 */
public class MiGameShareParams {
    private int type;
    private String imageName;
    private String imagePath;
    private Bitmap bitmap;

    public int getType() {
        return type;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        // toString leaves out the bitmap, so a log line shows only the type and the two image
        // fields.
        return "MiGameShareParams{type=" + type + ", imageName='" + imageName + "', imagePath='" + imagePath + "'}";
    }
}
