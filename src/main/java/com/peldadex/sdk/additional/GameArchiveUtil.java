/*
 * Saves and loads a game archive for the logged-in user through the SDK server and presigned
 * storage URLs, running the network work on PeldaDexUtils' thread pool. Each operation keeps its
 * own busy flag, listener and weak Activity reference in the singleton, and a second call while
 * one is busy only shows a toast. Save encrypts the content with the token's AES key,
 * Base64-encodes it, asks the server for an upload URL, PUTs the text and then notifies the server
 * of the stored object name. Load asks for the latest archive's URL and key, then fetches,
 * Base64-decodes and decrypts it. Listeners get the result on the UI thread: 1 for success, 2 for
 * a local or transport failure, otherwise the server's own state.
 */
package com.peldadex.sdk.additional;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.additional.listener.PeldaDexLoadArchiveListener;
import com.peldadex.sdk.additional.listener.PeldaDexSaveArchiveListener;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.AESEncryption;
import com.peldadex.sdk.utils.Base64;
import com.peldadex.sdk.utils.MD5;
import com.peldadex.sdk.utils.SignatureUtils;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class GameArchiveUtil {

    public static final String TEST = "3528de916fdbc25e1646a9c8b55bbc4a";

    private static final String TAG = "GameArchiveUtil";
    private static GameArchiveUtil sInstance;

    private PeldaDexSaveArchiveListener mSaveListener = null;
    private PeldaDexLoadArchiveListener mLoadListener = null;

    /**
     * Set when a request is submitted and cleared by saveResult or loadResult. While it is set,
     * save or load refuses new calls.
     */
    private boolean saveStatus = false;
    private boolean loadStatus = false;

    /**
     * Held weakly so a pending request does not keep the activity alive. If the activity is
     * collected, the result is dropped without calling the listener.
     */
    private WeakReference<Activity> mSaveActivity = null;
    private WeakReference<Activity> mLoadActivity = null;

    private GameArchiveInfo mGameArchiveInfo = null;

    private GameArchiveUtil() {
    }

    public static GameArchiveUtil getInstance() {
        if (sInstance == null)
            sInstance = new GameArchiveUtil();

        return sInstance;
    }


    /**
     * Clears the busy flag first, even when the activity is gone and the listener is never called,
     * so a later load can start. A null info is replaced with an empty GameArchiveInfo, so the
     * listener never receives null.
     */
    private void loadResult(final int errcode, final GameArchiveInfo info) {
        loadStatus = false;

        if (mLoadActivity != null && mLoadActivity.get() != null) {
            mLoadActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (info == null) {
                        mLoadListener.onResult(errcode, new GameArchiveInfo());
                    } else {
                        mLoadListener.onResult(errcode, info);
                    }
                }
            });
        }
    }

    /**
     * Same pattern as loadResult for saves, except that the listener is also checked for null.
     */
    private void saveResult(final int errcode) {
        saveStatus = false;
        if (mSaveActivity != null && mSaveActivity.get() != null) {
            mSaveActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSaveListener != null) {
                        mSaveListener.onResult(errcode);
                    }
                }
            });
        }
    }

    public void load(final Activity activity, final PeldaDexLoadArchiveListener listener) {

        // A load already in flight takes priority: this call shows a toast on activity and returns
        // without calling the listener.
        if (loadStatus) {
            final String text = "下载中，请稍后再试...";
            showToast(activity, text);
            return;
        }

        if(listener == null) {
            Log.i("GameArchiveUtil", "save, listener is null");
            return;
        }

        // The listener is stored before the activity check, so a null activity replaces the
        // previous listener but starts nothing.
        mLoadListener = listener;

        if (activity == null) {
            Log.i("GameArchiveUtil", "save, activity is null");
            return;
        }

        mLoadActivity = new WeakReference<>(activity);
        loadStatus = true;

        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    XmToken xmToken = XmToken.getInstance();
                    // Each early exit in this task reports code 2 and an empty archive through
                    // loadResult.
                    if (xmToken == null) {
                        Log.i(TAG, "load, XmToken is null");
                        loadResult(2, null);
                        return;
                    }

                    // The request identifies the user, app and channel, and carries the signature
                    // MD5 from SignatureUtils.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", xmToken.getServerToken());
                    params.put("userID", "" + xmToken.getUserId());
                    params.put("appID", "" + PeldaDexSDK.getInstance().getAppID());
                    params.put("channelID", "" + PeldaDexSDK.getInstance().getCurrChannel());
                    String signature = SignatureUtils.getSignatureMD5(PeldaDexSDK.getInstance().getApplication());
                    Log.i(TAG, "Signature:" + signature);
                    params.put("apkSign", signature);
                    JSONObject result = PeldaDexHttpUtils.sendV3Post(PathConstants.getInstance().
                            getNewLoadLatestGameArchiveUrlV3(), params);
                    if (result == null) {
                        loadResult(2, null);
                        Log.i(TAG, "load, result is null");
                        return;
                    }

                    // Any state other than 1 is passed through as the error code. optInt gives 0
                    // when state is missing, so such a reply reports 0.
                    int state = result.optInt("state");
                    if (state != 1) {
                        loadResult(state, null);
                        Log.i(TAG, "load, result is null 1");
                        return;
                    }

                    // fileName may be empty, but decodeKey and presignedUrl must both be present.
                    String fileName = result.optString("fileName");
                    String aesKey = result.optString("decodeKey");
                    String unarchiveLink = result.optString("presignedUrl");

                    if (TextUtils.isEmpty(aesKey)) {
                        Log.i(TAG, "load, decodeKey is null");
                        loadResult(2, null);
                        return;
                    }

                    if (TextUtils.isEmpty(unarchiveLink)) {
                        Log.i(TAG, "load, unarchiveLink is null");
                        loadResult(2, null);
                        return;
                    }

                    // The presigned URL is fetched directly. Its body is handled as Base64 of
                    // AES-CBC ciphertext, the same shape that save uploads.
                    String content = PeldaDexHttpUtils.sendGet(unarchiveLink);
                    if (TextUtils.isEmpty(content)) {
                        loadResult(2, null);
                        Log.i(TAG, "load, result is null 2");
                        return;
                    }

                    byte decodeContent[]  = Base64.decode(content);
                    // Decrypts with the bytes of the server-supplied decodeKey; the plain bytes
                    // are then read with the platform default charset.
                    byte[] message = TextUtils.isEmpty(aesKey)? decodeContent : AESEncryption.Decrypt_CBC(decodeContent, aesKey.getBytes());
                    GameArchiveInfo gameArchiveInfo = GameArchiveInfo.fromParams(fileName, new String(message));
                    loadResult(1, gameArchiveInfo);
                } catch (Throwable e) {
                    e.printStackTrace();
                    loadResult(2, null);
                    Log.i(TAG, "load, request exception");
                }
            }
        });
    }

    private void showToast(final Activity context, final String text) {
        if (context != null) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    public void save(final Activity activity, final GameArchiveInfo gameArchiveInfo, final PeldaDexSaveArchiveListener listener) {

        // As in load, a save in flight blocks new ones with only a toast.
        if (saveStatus) {
            final String text = "上传中，请稍后再试...";
            showToast(activity, text);
            return;
        }

        if(listener == null) {
            Log.i(TAG, "save, listener is null");
            return;
        }

        mSaveListener = listener;

        if (activity == null) {
            Log.i(TAG, "save, activity is null");
            return;
        }

        mSaveActivity = new WeakReference<>(activity);

        // A null archive reports 2 right away without setting saveStatus, so no busy period
        // starts.
        if (gameArchiveInfo == null) {
            Log.i(TAG, "save, gameArchiveInfo is null");
            saveResult(2);
            return;
        }

        // Kept in a field for the worker to read. Another save cannot overwrite it until this one
        // clears saveStatus.
        mGameArchiveInfo = gameArchiveInfo;
        saveStatus = true;

        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    XmToken xmToken = XmToken.getInstance();
                    if (xmToken == null) {
                        Log.i(TAG, "save, XmToken is null");
                        saveResult(2);
                        return;
                    }

                    // fileDataStr takes priority. The bytes are used only when it is empty,
                    // converted with the platform default charset, and missing or empty bytes
                    // report 2.
                    String str = mGameArchiveInfo.getFileDataStr();
                    if (TextUtils.isEmpty(str)) {
                        Log.i(TAG, "save, fileDataStr is null");

                        byte fileData[] = mGameArchiveInfo.getFileData();
                        if (fileData == null || fileData.length <= 0) {
                            Log.i(TAG, "save, fileData is null");
                            saveResult(2);
                            return;
                        } else {
                            str = new String(fileData);
                        }
                    }

                    // Encryption uses the token's AES key, while load decrypts with the key the
                    // server returns. The content becomes AES-CBC ciphertext and then Base64 text,
                    // and that text is what gets hashed and uploaded.
                    byte[] encryptArchive = AESEncryption.Encrypt_CBC(str, xmToken.getAesKey().getBytes());
                    String base64Archive = Base64.encode(encryptArchive);
                    // An empty file name makes getArchiveLink return null, which ends the save
                    // with code 2.
                    String remoteURL = getArchiveLink(mGameArchiveInfo.getFileName(), base64Archive);

                    if (TextUtils.isEmpty(remoteURL)) {
                        Log.i(TAG, "save, archiveLink is null");
                        saveResult(2);
                        return;
                    }

                    String bas64md5 = MD5.getMD5(base64Archive);
                    HashMap<String, String> params = new HashMap<>();
                    // The MD5 of the Base64 text goes with the PUT as content-md5, matching the
                    // fileMd5 sent when the URL was requested.
                    params.put("content-md5", bas64md5);

                    String archiveRemote = PeldaDexHttpUtils.sendPut(remoteURL, params, base64Archive);
                    if (archiveRemote == null) {
                        Log.i(TAG, "archive, archiveRemote result is null");
                        saveResult(2);
                        return;
                    }

                    // The PUT reply is parsed as JSON, and a non-JSON reply throws into the catch,
                    // giving 2. A missing objectName becomes "" and is still sent as objectId.
                    JSONObject archiveRemoteJson = new JSONObject(archiveRemote);
                    String archiveRemoteKey = archiveRemoteJson.optString("objectName");
                    Log.i(TAG, "archive, objectName -> " + archiveRemoteKey);

                    HashMap<String, String> notifyParams = new HashMap<>();
                    notifyParams.put("appID", "" + PeldaDexSDK.getInstance().getAppID());
                    notifyParams.put("userID", "" + XmToken.getInstance().getUserId());
                    notifyParams.put("token", XmToken.getInstance().getServerToken());
                    notifyParams.put("objectId", archiveRemoteKey);
                    JSONObject result = PeldaDexHttpUtils.sendV3Post(PathConstants.
                            getInstance().getNewhadStoreGameArchiveV3(), notifyParams);
                    if (result == null) {
                        saveResult(2);
                        Log.i(TAG, "notify, result is null");
                        return;
                    }

                    int state = result.optInt("state");
                    // As in load, a state other than 1 is reported as it is.
                    if (state != 1) {
                        saveResult(state);
                        Log.i(TAG, "notify, result is null");
                        return;
                    }

                    saveResult(1);
                } catch (Throwable e) {
                    e.printStackTrace();
                    saveResult(2);
                    Log.i(TAG, "notify, request exception");
                }
            }
        });
    }

    /**
     * Returns the presigned upload URL, or null when the name or content is empty, the token is
     * missing or the server replies null. A reply without presignedUrl gives "", which save also
     * treats as failure.
     */
    private String getArchiveLink(String saveName, String content) {
        String archiveLink = null;
        if (TextUtils.isEmpty(saveName) || TextUtils.isEmpty(content)) {
            Log.i(TAG, "get archive link, file name or content is null");
            return archiveLink;
        }

        XmToken xmToken = XmToken.getInstance();
        if (xmToken == null) {
            Log.i(TAG, "save, XmToken is null");
            return archiveLink;
        }

        Log.i(TAG, "TO AES Content string->" + content);

        HashMap<String, String> params = new HashMap<>();
        params.put("token", xmToken.getServerToken());
        params.put("userID", "" + xmToken.getUserId());
        params.put("appID", "" + PeldaDexSDK.getInstance().getAppID());
        params.put("channelID", "" + PeldaDexSDK.getInstance().getCurrChannel());
        String signature = SignatureUtils.getSignatureMD5(PeldaDexSDK.getInstance().getApplication());
        Log.i(TAG, "Signature:" + signature);
        params.put("apkSign", signature);
        // fileMd5 is the MD5 of the same Base64 text that is later PUT to the URL.
        params.put("fileMd5", MD5.getMD5(content));
        params.put("fileName", saveName);
        JSONObject result = PeldaDexHttpUtils.sendV3Post(PathConstants.getInstance().getNewGetStoreGameArchiveUrlV3(), params);
        if (result != null) {
            archiveLink = result.optString("presignedUrl");
        }

        return archiveLink;
    }

}
