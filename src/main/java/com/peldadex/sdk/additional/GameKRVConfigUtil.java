/*
 * Fetches a KRV configuration JSON object for the current app ID on the SDK thread pool and hands
 * it to a listener on the main thread. getKrvConfig wraps the listener in a RequestKrvConfig task,
 * whose run method builds the request URL, executes it, checks the server's state and data fields,
 * and calls setResult once per path. Code 1 carries the data object as a string; code 2 marks any
 * failure.
 */
package com.peldadex.sdk.additional;

import android.app.Activity;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.additional.listener.PeldaDexKrvConfigListener;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GameKRVConfigUtil {

	private static final String TAG = "PeldaDexSDK_KRV";

	private static GameKRVConfigUtil sInstance;

	/**
	 * Double-checked lock so that concurrent first calls still end up sharing one instance.
	 */
	public static GameKRVConfigUtil getInstance() {
		if (sInstance == null) {
			synchronized (GameKRVConfigUtil.class) {
				if (sInstance == null) {
					sInstance = new GameKRVConfigUtil();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns at once; the result arrives later through the listener. The activity argument is not
	 * passed to the task.
	 */
	public void getKrvConfig(Activity activity, PeldaDexKrvConfigListener listener){
		RequestKrvConfig request = new RequestKrvConfig(listener);
		PeldaDexUtils.getThreadPool().submit(request);
	}

	class RequestKrvConfig implements Runnable{
		/**
		 * Held weakly, so the caller must keep its own strong reference to the listener or the
		 * result may be dropped silently once it is collected.
		 */
		private WeakReference<PeldaDexKrvConfigListener> mListener;

		RequestKrvConfig(PeldaDexKrvConfigListener listener) {
			mListener = new WeakReference<>(listener);
		}

		/**
		 * Posts to the main thread and re-reads the listener there, so a listener collected in the
		 * meantime gets no callback.
		 */
		private void setResult(final int errcode, final String content) {
			PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					PeldaDexKrvConfigListener listener = mListener.get();
					if (listener != null) {
						listener.onResult(errcode, content);
					}
				}
			});
		}

		@Override
		public void run() {

			try {
				//请求KRV配置
				String krvUrl = PathConstants.getInstance().getKrvConfigUrl();
				// With an app ID of 1001 the URL becomes the configured KRV address followed by
				// "?appID=1001".
				StringBuffer url = new StringBuffer();
				url.append(krvUrl+"?");
				String params = "appID=" + PeldaDexSDK.getInstance().getAppID() + "";
				url.append(params);

				Connection conn = new Connection(url.toString());
                Log.i(TAG, "KRV config request url: " + url.toString());
                RequestResult result = conn.execute();

                if (result != null && result.getStatus() == NetworkSuccessStatus.OK) {
                    String resultContent = result.getContent();
                    JSONObject rs = new JSONObject(resultContent);
                    int state = rs.optInt("state");
                    // A body without a numeric state gives 0 from optInt, so it is also treated as
                    // a failure.
                    if (state != 1) {
                        Log.i(TAG, "KRV config error: state != 1");
                        setResult(2, new JSONObject().toString());
                        return;
                    }
                    JSONObject data = rs.optJSONObject("data");
                    // An empty data object counts as failure, and here the content passed on is
                    // null rather than "{}" as on the other failure paths.
                    if (data == null || data.length() <= 0) {
                        Log.i(TAG, "KRV config error: data is null");
                        setResult(2, null);

                    }else{
                        setResult(1, data.toString()); //正确返回，result为krv json串
                    }
                } else {
                    Log.i(TAG, "KRV, result is fail");
                    setResult(2, new JSONObject().toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Log.i(TAG, "KRV config result exception");
                setResult(2, new JSONObject().toString());
            }
		}
	}
}
