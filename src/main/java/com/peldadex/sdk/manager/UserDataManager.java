/*
 * Opens the in-app customer service web page after fetching the logged-in user's account summary.
 * startCustomerService calls queryExpenseData with the fixed currency CNY. That method checks the
 * SDK's user token, builds the request parameters from SDK state and runs QueryExpenseTask, which
 * fetches the user details off the main thread while a progress dialog is shown. The callback then
 * either shows a retry toast or merges the summary into the game's extra values and starts
 * CommonWebActivity with them as a cookie map.
 */
package com.peldadex.sdk.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UserDataManager {
    /**
     * Created lazily under the class lock; the private constructor only logs.
     */
    private static UserDataManager mInstance;

    private UserDataManager() {
        Log.d("PeldaDexSDK", "UserDataManager has been established");
    }

    public static UserDataManager getInstance() {
        synchronized (UserDataManager.class) {
            if (mInstance == null) {
                mInstance = new UserDataManager();
            }
        }
        return mInstance;
    }

    /**
     * Requires a successful login. With no token, or with one whose isSuc() is false, it only
     * shows a toast and sends no request.
     */
    private void queryExpenseData(final Activity context, final String priceType, final HashMap<String, String> gameExtra) {

        long appID = PeldaDexSDK.getInstance().getAppID();
        int channelID = PeldaDexSDK.getInstance().getCurrChannel();
        int subChannelID = PeldaDexSDK.getInstance().getSubChannel();
        String channelConfigDescId = PeldaDexSDK.getInstance().getChannelConfigDescId();
        if (PeldaDexSDK.getInstance().getUToken() != null && PeldaDexSDK.getInstance().getUToken().isSuc()) {
            String userID = PeldaDexSDK.getInstance().getUToken().getUserID();
            String token = PeldaDexSDK.getInstance().getUToken().getToken();
            HashMap<String, String> param = new HashMap<>();
            param.put("appID", String.valueOf(appID));
            param.put("channelID", String.valueOf(channelID));
            param.put("subChannelID", String.valueOf(subChannelID));
            // String.valueOf on a null descriptor id sends the literal text "null" instead of
            // omitting the key.
            param.put("channelConfigDescId", String.valueOf(channelConfigDescId));
            param.put("userID", userID);
            param.put("token", token);
            param.put("currencyType", priceType);
            // The callback runs from onPostExecute on the main thread, so it can show toasts and
            // start the activity directly.
            QueryExpenseTask queryExpenseTask = new QueryExpenseTask(param, new OnQueryExpenseDataCallback() {
                @Override
                public void onQueryFinished(JSONObject dataJsonObj, String msg) {
                    // A null result covers an HTTP failure, a state other than 1 and any parse
                    // error alike, so the toast cannot tell them apart.
                    if (dataJsonObj == null) {
                        Toast.makeText(PeldaDexSDK.getInstance().getContext(), "query info failed,please try again", Toast.LENGTH_SHORT).show();
                    } else {
                        String createTime = dataJsonObj.optString("createTime");
                        String recentlogin = dataJsonObj.optString("lastLoginTime");
                        String recentpay = dataJsonObj.optString("lastPayTime");
                        String money = dataJsonObj.optString("allPayMoney");

                        // Copies gameExtra, which must not be null, and then writes the account
                        // keys over it. A game-supplied "uid" is replaced by the token's user ID,
                        // and fields missing from the response become empty strings through
                        // optString.
                        HashMap<String, String> cookieMap = new HashMap<>(gameExtra);
                        cookieMap.put("uid", PeldaDexSDK.getInstance().getUToken().getUserID());
                        cookieMap.put("createtime", createTime);
                        cookieMap.put("money", money);
                        cookieMap.put("recentlogin", recentlogin);
                        cookieMap.put("recentpay", recentpay);

                        Log.d("PeldaDexSDK", "insert cookie for Customer service -->" + cookieMap.toString());

                        Intent intent = new Intent(context, CommonWebActivity.class);
                        intent.putExtra("url", PathConstants.getInstance().openPageIMService());
                        // HashMap is Serializable, so the whole map is carried as a single extra
                        // under "cookie".
                        intent.putExtra("cookie", cookieMap);
                        intent.putExtra("toolbar", true);

                        context.startActivity(intent);
                    }
                }
            });
            // AsyncTask requires execute to be called on the main thread, and a task instance can
            // run only once, so a new task is built for each query.
            queryExpenseTask.execute();
        } else {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "User error,please try relogin", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so it holds no reference to the manager; its only link back is the callback passed
     * in.
     */
    static class QueryExpenseTask extends AsyncTask<String, Void, JSONObject> {

        private HashMap<String, String> params;
        private OnQueryExpenseDataCallback mCallback;
        private ProgressDialog progressDialog;

        public QueryExpenseTask(HashMap<String, String> param, final OnQueryExpenseDataCallback callback) {
            this.params = param;
            this.mCallback = callback;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Any throw below, including one from a null or malformed response, ends in the catch
            // and returns null.
            String jsonResult = PeldaDexHttpUtils.httpGet(PathConstants.getInstance().getUserDetailsUrl(), params, true);
            JSONObject openServerJsonObj = null;
            try {
                openServerJsonObj = new JSONObject(jsonResult);
                int state = openServerJsonObj.getInt("state");
                // Only state 1 counts as success, and the inner data object is then unwrapped. For
                // example, {"state":1,"data":{...}} yields the inner object, {"state":0} yields
                // null, and a missing "data" key throws and also yields null.
                if (state == 1) {
                    openServerJsonObj = openServerJsonObj.getJSONObject("data");
                } else {
                    openServerJsonObj = null;
                    Log.d("PeldaDexSDK", "add server failed. the state is " + state);
                }
            } catch (Exception e) {
                openServerJsonObj = null;
                e.printStackTrace();
            }

            return openServerJsonObj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The progress dialog is dismissed before the callback, so it is already gone when the
            // toast or the web page appears.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (mCallback != null) {
                mCallback.onQueryFinished(jsonObject, "finished");
            }
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                // Built with the SDK's context, not the calling Activity, and created only once
                // per task instance.
                progressDialog = new ProgressDialog(PeldaDexSDK.getInstance().getContext());
            }
            progressDialog.show();
        }
    }

    public interface OnQueryExpenseDataCallback {
        void onQueryFinished(JSONObject dataJsonObj, String msg);
    }

    /**
     * The only entry point; the currency sent is always CNY.
     */
    public void startCustomerService(final Activity context, final HashMap<String, String> gameExtra) {
        queryExpenseData(context, "CNY", gameExtra);
    }

}
