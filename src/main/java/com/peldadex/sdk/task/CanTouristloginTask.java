/*
 * Asks the server whether tourist login is allowed for the current tourist type and hands a
 * boolean to a listener. doInBackground sends a GET with base params plus touristType and returns
 * the raw body. onPostExecute parses that body on the main thread.
 */
package com.peldadex.sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.peldadex.sdk.CanTouristLoginListener;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 校验是否允许游客登录的任务
 */
public class CanTouristloginTask extends AsyncTask<String, Void, String> {
	/**
	 * Never null-checked, so it must be non-null; a null listener would throw again inside the
	 * catch below.
	 */
	CanTouristLoginListener mListener;
	public CanTouristloginTask(CanTouristLoginListener listener){
		this.mListener = listener;
	}

	/**
	 * Any exception becomes a null result. The JSONObject constructor then throws on null, and the
	 * listener is told false.
	 */
	@Override
	protected String doInBackground(String... params) {
        Log.i("PeldaDexSDK", "CanTouristloginTask doInBackground begin");
		
		String result = null;
		try{
			String requestUrl = PathConstants.getInstance().getCanTouristLoginUrl();
			Map<String, String> paramsMap = new HashMap<>();
            PeldaDexHttpUtils.addBaseParam(paramsMap);
            // The touristType sent is the one the SDK holds at the moment the task runs.
            paramsMap.put("touristType", PeldaDexSDK.getInstance().getTouristType().getType());
			result = PeldaDexHttpUtils.httpGet(requestUrl, paramsMap, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
        Log.i("PeldaDexSDK", "CanTouristloginTask doInBackground finish");
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
        Log.i("PeldaDexSDK", "CanTouristloginTask onPostExecute begin");

		try{
			boolean flag = false;
			JSONObject object = new JSONObject(result);
			int state = JsonParseUtil.getInt(object, "state");
			// Any state other than 1 reports false. State 1 without data.canTouristLogin throws,
			// which also reports false.
			if (state == 1){
				flag = object.getJSONObject("data").getBoolean("canTouristLogin");
				mListener.onTouristResult(flag);
			} else {
				mListener.onTouristResult(false);
			}
		}catch(Exception e){
			// The listener calls sit inside the try, so if it throws while handling true, it is
			// called a second time with false.
			e.printStackTrace();
			mListener.onTouristResult(false);
		}
		
	}

}
