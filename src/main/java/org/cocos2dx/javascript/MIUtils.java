/*
 * Static Android helpers used by the bridge classes. writeToDisk appends to a per-day text log in
 * the "ddz" folder on external storage, and deleteFile clears that folder. ImageSave makes an
 * image in the same folder visible to the media scanner. The other helpers copy text to the
 * clipboard with a toast, read the version code, read the launch referrer by reflection and
 * request the storage and phone-state permissions. Most failures are caught and printed or logged
 * rather than thrown.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MIUtils {

    public static String GetStartSource()
    {
        String referrer = "";
        // At API 21 and below the referrer stays empty.
        if(Build.VERSION.SDK_INT > 21)
        {
            try {
                // Reads Activity's private mReferrer from the SplashActivity instance. Catching
                // Throwable means a missing field, denied access or a non-String value all leave
                // the result empty.
                Class activityClass = Class.forName("android.app.Activity");
                Field refer =activityClass.getDeclaredField("mReferrer");
                refer.setAccessible(true);
                Object referObj = refer.get(SplashActivity.Get());
                referrer = (String)referObj;
            }catch (Throwable e){
                e.printStackTrace();
                MIUtils.writeToDisk("GetStartSource catch :" + e.getMessage());
            }
        }
        MIUtils.writeToDisk("GetStartSource referrer :" + referrer);
        return referrer;
    }

    //写入存储卡
    public static void writeToDisk(String msg) {
        // A null message is ignored and writes nothing.
        if (msg == null)
            return;

        File dir = new File(Environment.getExternalStorageDirectory() + File.separator
                + "ddz");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        // One file per day, named by the date in yyyy-MM-dd form plus .txt, so entries from the
        // same day land in the same file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        File file = new File(dir.getAbsolutePath() + File.separator + sdf.format(new Date()) + ".txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        PrintWriter pw = null;
        Log.v(MIConst.DDZTag, "存入sd卡的msg" + msg);
        try {
            // Opening the FileWriter in append mode keeps earlier entries, and any IOException is
            // only printed.
            pw = new PrintWriter(new FileWriter(file, true));
            // 第二个参数为true表示追加模式，数据会加入到原来的文件末尾
            pw.println(msg);
            // println adds its own newline after the explicit one, so each entry ends with the
            // separator followed by a blank line.
            pw.println("---------------------------------------\n");
            pw.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when a write failed.
            if (pw != null) {
                pw.close();
            }
        }
    }

    public static void OnClickCopy(final String copyStr, final String tips) {
        Log.v("com.jalratix.mi", "copyStr:" + copyStr + "ccTips" + tips);
        try{
            MIUtils.writeToDisk("OnClickCOpy");
            // The clipboard and the Toast must run on the UI thread; the try only covers posting
            // the Runnable, not errors thrown inside run.
            AppActivity.Get().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    ClipboardManager cm = (ClipboardManager)AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("text/plain", copyStr);
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(AppActivity.Get(), tips, Toast.LENGTH_LONG).show();
                }

            });

        } catch (Exception e) {
            MIUtils.writeToDisk("OnClickCopy:" + e.getMessage());
        }
    }

    //删除文件
    public static void deleteFile() {

        try {
            File dir2 = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "ddz");
            // Deletes only the direct children of the folder and keeps the folder itself; a
            // non-empty subfolder stays, since File.delete does not remove it, and a null listing
            // falls into the catch.
            if (dir2.isDirectory()) {
                File[] files = dir2.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File delfile = files[i];
                    delfile.delete();
                    Log.v(MIConst.DDZTag, "删除文件：" + delfile.getName());
                }
            } else {
                // If the path is a plain file rather than a folder, the file itself is removed.
                if (dir2.exists()) {
                    dir2.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //保存图片
    public static boolean ImageSave(String name) {
        // name is relative to the "ddz" folder. The method returns true only when that file exists
        // and the scan broadcast was sent; a null name or a missing file returns false.
        if(name!=null){
            Log.v("com.jalratix.mi", "保存图片到相册");
            File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "ddz");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String path = dirFile.getAbsolutePath() + File.separator + name;
            File srcFile = new File(path);
            if (!srcFile.exists()) {
                Log.v("com.jalratix.mi", "图片不存在");
                return false;
            } else {
                // The media scanner broadcast is what makes the existing file show up in the
                // gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(srcFile);
                intent.setData(uri);
                AppActivity.getContext().sendBroadcast(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the installed package's versionCode, or 0 if the package lookup fails.
     */
    public static int getEclipseVersionInfo() {
        String pkName = AppActivity.getContext().getPackageName();
        int versionCode = 0;
        PackageManager pm = AppActivity.getContext().getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(pkName, 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void verifyStoragePermissions(AppActivity activity) {
        // Check if we have write permission
        try {
            // Request code 1 marks the storage request and code 0 marks the phone-state request in
            // the activity's permission callback.
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        MIConst.PERMISSIONS_STORAGE,
                        1
                );
            }



            // Phone state is requested only on Android 6.0 and above, where runtime permissions
            // exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Android 6.0申请权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getDeviceId() {
        return "";
    }

}
