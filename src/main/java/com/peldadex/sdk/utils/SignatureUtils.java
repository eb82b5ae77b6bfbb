/*
 * Reads the package's own signing info and hashes the first certificate's bytes. An empty string
 * means either that there are no signatures or that the lookup or hashing threw.
 */
package com.peldadex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * 应用签名证书的md5（小写十六进制）
 */
public class SignatureUtils {

    public static String getSignatureMD5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only signatures[0] is hashed, so when there are several signers the rest are
            // ignored.
            return EncryptUtils.toHex(MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
