/*
 * Fetches the global config on a background thread to learn which server region serves this app,
 * and stores that region locally. startRequest saves the listener and starts a thread that runs
 * sendReuqest. sendReuqest posts the encrypted request built by OpenV2Utils, decrypts the reply's
 * data with the app private key, maps its env through OpenV2Utils.serverEnvToLocalEnv, and writes
 * it to shared preferences when it differs from the stored value. Each outcome goes through
 * requestResult, which raises OpenV2Utils.isOpenV2Finish and calls the listener on the worker
 * thread.
 */
package com.peldadex.sdk.utils.open;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.RSAEncHelper;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.ContentType;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import org.json.JSONObject;

public class OpenV2Request implements Runnable {
    private static final String TAG = OpenV2Request.class.getSimpleName();

    private XMOpenV2ResultListener mListener;

    /**
     * Ends the flow with one of the result codes listed below. onResult takes no argument, so the
     * listener learns only that the flow has finished, not whether a region was saved.
     */
    private void requestResult(int errcode) {
        Log.e("PeldaDexSDK", TAG + " requestResult:" + errcode);
        // 结果码：1，请求失败。
        // 2，数据为空。
        // 3，数据解析失败。
        // 4，服务器的环境参数为空。
        // 5，服务器返回的环境参数非SDK能识别的对象。
        // 6，App未初始化成功。
        // 7，未找到App对象。
        // 8，请求流程结束。

        OpenV2Utils.isOpenV2Finish = true;

        // 回调。
        if (null != mListener) {
            mListener.onResult();
        }

    }

    private void sendReuqest() {
        try {
            // Cleared here and set again in requestResult, so the flag reads false while a request
            // is in flight.
            OpenV2Utils.isOpenV2Finish = false;

            String url = PathConstants.getInstance().getGlobalConfigsUrl();
            Log.e("PeldaDexSDK", TAG + " " + url);

            String param =OpenV2Utils.createOpenV2RequestParame();

            Connection conn = new Connection(url);
            conn.setContentType(ContentType.JSON);
            conn.setMethod(false);
            RequestResult result = conn.execute(param);
            // Any network status other than OK ends the flow with code 1 before the body is
            // parsed.
            if(result.getStatus() != NetworkSuccessStatus.OK){
                requestResult(1);
                return;
            }


            JSONObject json = new JSONObject(result.getContent());
            int code = json.getInt("code");

            // code==1表示有数据.
            if (code == 1) {
                String data = json.getString("data");

                // The literal text "null" sent as data is treated the same as an empty value.
                if ("null".equals(data) || TextUtils.isEmpty(data)) {
                    requestResult(2);
                    return;
                }

                //data解密
                String decryptData = RSAEncHelper.decryptByPrivateKey(data, PeldaDexSDK.getInstance().getAppPrikey());
                JSONObject decryptJson = new JSONObject(decryptData);

                if (null == decryptJson) {
                    requestResult(3);
                    return;
                }

                // optString yields an empty string when env is absent, so a missing field reaches
                // code 4 instead of throwing.
                String serverEnvName = decryptJson.optString("env");

                //       ksru-mos 俄罗斯，
                //       aws-de 欧洲，
                //       aws-or1 美国，
                //       staging新加坡
                Log.d("PeldaDexSDK", TAG + " sendRequest server env:" + serverEnvName);


                if (TextUtils.isEmpty(serverEnvName)) {
                    requestResult(4);
                    return;
                }

                // An env name outside the known mappings gives null and ends the flow with code 5;
                // for example "aws-de" maps to the EU setting and continues.
                String localEnv = OpenV2Utils.serverEnvToLocalEnv(serverEnvName);
                if (TextUtils.isEmpty(localEnv)) {
                    requestResult(5);
                    return;
                }

                // localEnv is non-empty here, so an empty or null stored value never matches and
                // the new region is written.
                if (!TextUtils.equals(localEnv, OpenV2Utils.getPrefRegion())) {

                    //保存在本地。
                    if (PeldaDexSDK.getInstance().getApplication() == null) {
                        requestResult(6);
                        return;
                    }

                    Application app = PeldaDexSDK.getInstance().getApplication();
                    if (app == null) {
                        requestResult(7);
                        return;
                    }
                    SharedPreferenceUtil.getInstance(app).putString(OpenV2Utils.PREF_KEY_OPENV2_ENV, localEnv);
                    Log.d("PeldaDexSDK", TAG + " sendRequest save env:" + localEnv);



                } else {
                    Log.d("PeldaDexSDK", TAG + " sendRequest local env:" + localEnv + "===s2lenv:" + localEnv);
                }
            }
        } catch (Exception e) {
            // JSON parsing, decryption and connection exceptions land here, and the flow still
            // finishes with code 8 below.
            e.printStackTrace();
        }
        // Reached on success, when code is not 1, and after a caught exception; each early failure
        // returns before this line.
        requestResult(8);
    }

    @Override
    public void run() {
        sendReuqest();
    }

    /**
     * 开始请求。
     *
     * @param listener 结果回调。
     */
    public void startRequest(XMOpenV2ResultListener listener) {
        // The listener is stored before the thread starts, so requestResult on that thread sees
        // it.
        mListener = listener;
        // 单开线程。请求信息。
        new Thread(this).start();
    }

}
