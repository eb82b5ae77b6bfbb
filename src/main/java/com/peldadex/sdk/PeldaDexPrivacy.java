/*
 * Drives the privacy-consent flow and opens the help web pages. showPrivacy checks a stored flag
 * and either reports earlier consent at once or shows a PrivacyDialog with this singleton as its
 * listener. The dialog callbacks dismiss it, track clicks and report a result code through
 * PeldaDexSDK.onPrivacyResult. Agree and confirm also post a signed consent record on a background
 * thread, and that post's outcome is saved as the flag. The open methods start CommonWebActivity
 * with a URL and a "cookie" map of app, user and language values. mContext and mUrl are shared:
 * showPrivacy and the open methods set them, and privacyBrowsed reads them.
 */
package com.peldadex.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.dialog.PrivacyDialog;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that shows the privacy dialog and handles its callbacks. It reports consent to the
 * server and opens the help web pages. Consent success is stored under "peldadex_sdk_privacy_state".
 */
public class PeldaDexPrivacy implements PrivacyDialog.IPrivacyListener {

    /**
     * Created lazily by getInstance; the private constructor stops any other instance.
     */
    private static PeldaDexPrivacy mInstance;

    /**
     * The last context passed to showPrivacy or an open method; privacyBrowsed uses it for its
     * toast and to start the page.
     */
    private Context mContext;
    /**
     * Set only by showPrivacy, so it stays null until the dialog has been shown once.
     */
    private String mUrl;
    private PeldaDexPrivacy() {}
    /**
     * Without a login token, token and userId are empty strings rather than missing keys; areaId,
     * roleId and nickName are always "unknown".
     */
    private HashMap<String, String> getAttachParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "" + PeldaDexSDK.getInstance().getAppID());
        params.put("channelId", PeldaDexSDK.getInstance().getChannelConfigDescId() == null?"":PeldaDexSDK.getInstance().getChannelConfigDescId());
        params.put("token", PeldaDexSDK.getInstance().getUToken() == null?"":PeldaDexSDK.getInstance().getUToken().getToken());
        params.put("userId", PeldaDexSDK.getInstance().getUToken() == null?"":PeldaDexSDK.getInstance().getUToken().getUserID());
        params.put("language", getLang());
        params.put("areaId", "unknown");
        params.put("roleId", "unknown");
        params.put("nickName", "unknown");
        // Only the key names are logged, so the token value stays out of the log.
        Log.d("PeldaDexSDK", "attach params-->" + params.keySet());
        return params;
    }
    /**
     * Only appId and language are sent, so the contact page opens even before login.
     */
    private HashMap<String, String> getContactUsParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "" + PeldaDexSDK.getInstance().getAppID());
        params.put("language", getLang());
        return params;
    }
    public static PeldaDexPrivacy getInstance() {
        if (null == mInstance) {
            synchronized (PeldaDexPrivacy.class) {
                if (null == mInstance) {
                    mInstance = new PeldaDexPrivacy();
                }
            }
        }
        return mInstance;
    }

    private String getLang() {
        Locale locale;
        // API 24 and above keeps a locale list and the first entry is used; older versions have
        // only the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = PeldaDexSDK.getInstance().getContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = PeldaDexSDK.getInstance().getContext().getResources().getConfiguration().locale;
        }
        // Gives "language-country", for example "en-US"; a locale with no country gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    //用户隐私同意结果上报后台
    private void submitPrivacyData(final String action) {
        // With no login there is nothing to submit, and the stored consent flag is left as it was.
        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Log.e("PeldaDexSDK", "SubmitPrivacy PLEASE LOGIN FIRST! [" + action + "]");
            return;
        }
        long appID = PeldaDexSDK.getInstance().getAppID();
        final String userID  = PeldaDexSDK.getInstance().getUToken().getUserID();
        final String token = PeldaDexSDK.getInstance().getUToken().getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("userId", userID);
        params.put("appId", appID + "");
        final JSONObject jsonObject = new JSONObject(params);
        // The MD5 of the JSON text of token, userId and appId is appended to the submit URL as its
        // signature.
        String MD5Str = EncryptUtils.md5(jsonObject.toString());
        if (TextUtils.isEmpty(MD5Str)) {
            Log.e("PeldaDexSDK", "SubmitPrivacy Encrypt Error SIGN CANNOT BE NULL");
            return;
        }
        final String urlStr = PathConstants.getInstance().getSubmitPrivacyUrl() + MD5Str;
        Log.d("PeldaDexSDK", "submit privacy start");
        // The network call runs on the SDK thread pool, so this method returns before the server
        // answers.
        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                boolean submitResult = false;
                String response = PeldaDexHttpUtils.synJsonPost(urlStr, jsonObject);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject respJson = new JSONObject(response);
                        int code = respJson.optInt("code");
                        // Success requires a JSON "code" of 200; an empty body, a parse failure or
                        // a missing code (optInt gives 0) leaves it false.
                        submitResult = (code == 200 ? true : false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                Log.d("PeldaDexSDK", "submit privacy completed");
                // The flag is written either way, so a failed submit stores false and the next
                // showPrivacy shows the dialog again.
                SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext()).putBoolean("peldadex_sdk_privacy_state", submitResult);
            }
        });
    }

    public void openContactUs(Context context) {
        mContext = context;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("cookie", getContactUsParams());
        intent.putExtra("url", PathConstants.getInstance().openPageContactUs());
        mContext.startActivity(intent);
    }

    public void openFAQ(Context context) {
        mContext = context;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("url", PathConstants.getInstance().openPageFAQ());
        intent.putExtra("cookie", getAttachParams());
        mContext.startActivity(intent);
    }

    public void openFeedback(Context context) {
        // Feedback needs a logged-in user; without a token a toast appears on the SDK context and
        // no page opens.
        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "please login first", Toast.LENGTH_SHORT).show();
        } else {
            mContext = context;
            Intent intent = new Intent(mContext, CommonWebActivity.class);
            intent.putExtra("url", PathConstants.getInstance().openPageFeedback());
            intent.putExtra("cookie", getAttachParams());
            mContext.startActivity(intent);
        }
    }

    public void openPrivacyDetails(Context context) {
        mContext = context;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("url", PathConstants.getInstance().openPagePrivacy());
        intent.putExtra("cookie", getAttachParams());
        mContext.startActivity(intent);
    }

    //PrivacyDialog.IPrivacyListener implemention
    @Override
    public void privacyAgreed(PrivacyDialog dialog) {
        Analytics.track(BeanFactory.createClick("165.44.0.1.2509"));
        if (dialog != null) {
            dialog.dismiss();
        }
        // The result is reported before the submission finishes; the submission only affects the
        // stored flag.
        PeldaDexSDK.getInstance().onPrivacyResult(1018, "user agree privacy");
        submitPrivacyData("Agreed");
    }

    @Override
    public void privacyBrowsed(PrivacyDialog dialog) {
        Analytics.track(BeanFactory.createClick("165.44.0.1.2508"));
        // Browsing before showPrivacy has set mUrl only shows a toast, and the dialog stays open.
        if (mUrl == null) {
            Toast.makeText(mContext, "please set privacy url first", Toast.LENGTH_SHORT).show();
            return;
        }

        // With a null mContext, nothing happens and nothing is shown.
        if (mContext != null && mUrl != null) {
            Intent intent = new Intent(mContext, CommonWebActivity.class);
            intent.putExtra("url", "" + mUrl);
            intent.putExtra("cookie", getAttachParams());
            mContext.startActivity(intent);
        }
    }

    @Override
    public void privacyCancelled(PrivacyDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Uses the same code as disagree but neither tracks a click nor clears the stored flag.
        PeldaDexSDK.getInstance().onPrivacyResult(1019, "user cancel privacy");
    }

    @Override
    public void privacyConfirmed(PrivacyDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Confirm reports its own code yet, like agree, also submits consent to the server.
        PeldaDexSDK.getInstance().onPrivacyResult(1017, "user confirm privacy");
        submitPrivacyData("Confirmed");
    }

    @Override
    public void privacyDisagreed(PrivacyDialog dialog) {
        Analytics.track(BeanFactory.createClick("165.44.0.1.2510"));
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clearing the flag makes the next showPrivacy show the dialog again.
        SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext()).putBoolean("peldadex_sdk_privacy_state", false);
        PeldaDexSDK.getInstance().onPrivacyResult(1019, "user disagree privacy");
    }

    public void showPrivacy(Context context, int theme, boolean touchOutside) {
        // The flag is true only after a submit that the server answered with code 200, so a local
        // agree alone does not skip the dialog.
        boolean submitSuccess = SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext()).getBoolean("peldadex_sdk_privacy_state", false);
        if (submitSuccess) {
            PeldaDexSDK.getInstance().onPrivacyResult(1018, "user already agree privacy");
            return;
        }
        mContext = context;
        mUrl = PathConstants.getInstance().openPagePrivacy();
        PrivacyDialog privacyDialog = new PrivacyDialog(mContext, theme, touchOutside);
        // The dialog's callbacks come back to this singleton, which relies on the mContext and
        // mUrl set just above.
        privacyDialog.setDialogListener(this);
        privacyDialog.show();
        Analytics.track(BeanFactory.createExpose("165.44.0.1.2449"));
    }
}
