/*
 * Binds the current visitor ID to a user account on a background thread. doInBackground posts
 * userId, the visitor's unique ID and extension together with base params and a device stamp.
 * onPostExecute then reads "state" on the main thread. On 1 it parses a UToken, updates the stored
 * token, notifies the listener and marks the visitor state false. Any other state reports
 * UToken(state), and an exception reports UToken(-1). Both of these mark the visitor state true.
 */
package com.peldadex.sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.peldadex.sdk.PeldaDexVisitorID;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 调用 bind接口, 绑定游客和用户
 */
public class BindTouristTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * 监听器
     */
    public interface OnBindTouristLoginListener {

        void onResult(UToken uToken);

    }

    private OnBindTouristLoginListener bindTouristLoginListener;


    /**
     * Leaves the listener null, which is why every callback below is guarded.
     */
    public BindTouristTask() {
    }

    public BindTouristTask(OnBindTouristLoginListener bindTouristLoginListener) {
        this.bindTouristLoginListener = bindTouristLoginListener;
    }


    @Override
    protected JSONObject doInBackground(String... params) {
        String requestUrl = PathConstants.getInstance().getTouristBindUrl();
        // params must hold at least two strings, userId first and extension second.
        String userId = params[0];  //登录帐号等
        String extension = params[1];  //游戏额外参数
        Map<String, String> paramsMap = new HashMap<>();
        PeldaDexHttpUtils.addBaseParam(paramsMap);
        paramsMap.put("userId", userId);
        paramsMap.put("uniqueIdentify", PeldaDexVisitorID.getInstance().getID());
        paramsMap.put("extension", extension);
        DeviceUtils.deviceStamp(paramsMap);
        return PeldaDexHttpUtils.sendV3Post(requestUrl, paramsMap);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        try {
            int state = JsonParseUtil.getInt(jsonObject, "state");
            if (state == 1) { // state == 1, 成功
                Log.d("PeldaDexSDK", "bind tourist success");
                UToken token = UToken.parseAuthResult(jsonObject);
                // The stored token is updated before the listener runs, so the listener sees the
                // new token.
                XmToken.updateToken(jsonObject);
                if (this.bindTouristLoginListener != null)
                    this.bindTouristLoginListener.onResult(token);
                // 更新遊客登录状态
                PeldaDexVisitorID.getInstance().updateVisitorState(PeldaDexVisitorID.getInstance().getID(), false);
            }else {
                UToken token = new UToken(state);
                // State 9 clears the stored token before the listener is told.
                if (state == 9) {
                    XmToken.reset();
                }
                // 监听器 bind回调, 返回token
                if (this.bindTouristLoginListener != null) this.bindTouristLoginListener.onResult(token);
                // 更新游客登录状态
                PeldaDexVisitorID.getInstance().updateVisitorState(PeldaDexVisitorID.getInstance().getID(), true);
            }
        } catch (Exception e) {
            // The listener call sits inside the try, so an exception thrown by the listener on the
            // success path brings a second callback here with -1.
            e.printStackTrace();
            if (this.bindTouristLoginListener != null)
                this.bindTouristLoginListener.onResult(new UToken(-1));
            PeldaDexVisitorID.getInstance().updateVisitorState(PeldaDexVisitorID.getInstance().getID(), true);
        }
    }




}
