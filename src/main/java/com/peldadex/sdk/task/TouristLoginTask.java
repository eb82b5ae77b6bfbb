/*
 * Logs in as a tourist. doInBackground posts base params, a unique identifier and the tourist type
 * with a device stamp. onPostExecute turns the response into a UToken for the listener. The
 * identifier is the visitor ID for the DEFAULT type and DeviceUtils.sAndroidId for any other type.
 * State 1 builds the token with UToken.fromJson and stores it through XmToken.parse. Other states
 * give UToken(state), and exceptions give UToken(-1).
 */
package com.peldadex.sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexVisitorID;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;
import com.peldadex.sdk.utils.tourist.TouristType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 调用 游客登陆接口
 */
public class TouristLoginTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * 监听器
     */
    public interface OnLoginFinishedListener {

        void onResult(UToken uToken);

    }

    private OnLoginFinishedListener onLoginFinishedListener;


    public TouristLoginTask(OnLoginFinishedListener onLoginFinishedListener) {
        this.onLoginFinishedListener = onLoginFinishedListener;
    }

    /**
     * params are ignored; every value comes from the SDK singletons.
     */
    @Override
    protected JSONObject doInBackground(String... params) {
        String requestUrl = PathConstants.getInstance().getTouristLoginUrl();
        Map<String, String> paramsMap = new HashMap<>();
        PeldaDexHttpUtils.addBaseParam(paramsMap);
        TouristType touristType =PeldaDexSDK.getInstance().getTouristType();
        String uniqueIdentify = touristType == TouristType.DEFAULT ? PeldaDexVisitorID.getInstance().getID() : DeviceUtils.sAndroidId;
        paramsMap.put("uniqueIdentify", uniqueIdentify);
        //游客类型
        paramsMap.put("touristType", touristType.getType());
        DeviceUtils.deviceStamp(paramsMap);

        return PeldaDexHttpUtils.sendV3Post(requestUrl, paramsMap);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        try {
            int state = JsonParseUtil.getInt(jsonObject, "state");
            if (state == 1) {
                Log.d("PeldaDexSDK", "TouristLoginTask --success");
                UToken token = UToken.fromJson(jsonObject);
                // The token is stored before the listener is called, so the listener can already
                // read it.
                XmToken.parse(jsonObject);
                if (onLoginFinishedListener != null)
                    onLoginFinishedListener.onResult(token);
            } else {
                UToken token = new UToken(state);
                if (onLoginFinishedListener != null)
                    onLoginFinishedListener.onResult(token);
            }
        } catch (Exception e) {
            // The listener call sits inside the try, so an exception thrown by the listener after
            // success also lands here and brings a second callback with -1.
            e.printStackTrace();
            if (onLoginFinishedListener != null)
                onLoginFinishedListener.onResult(new UToken(-1));
        }
    }




}
