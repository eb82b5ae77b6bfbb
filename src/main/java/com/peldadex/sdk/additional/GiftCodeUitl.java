/*
 * Redeems a gift code against the server on the SDK thread pool and reports the granted products
 * or a failure code to a listener on the calling activity's UI thread. exchange validates its
 * arguments, stores the listener and a weak activity reference in the shared instance, then
 * submits a task that posts the token, user, app, channel, signature and code fields. setResult
 * maps code 1 to onSuccess with the product list and any other code to onFailed. Because the
 * stored listener and activity are instance fields, a later exchange call redirects any pending
 * result to the newer listener.
 */
package com.peldadex.sdk.additional;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.additional.listener.PeldaDexGiftCodeListener;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.SignatureUtils;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCodeUitl {

	private static final String TAG = "GiftCodeUitl";

	private static GiftCodeUitl sInstance;

	/**
	 * Weak so the singleton does not keep a finished activity alive; when it has been collected,
	 * results are discarded.
	 */
	private WeakReference<Activity> mActivity;
	private PeldaDexGiftCodeListener mListener;

	public static GiftCodeUitl getInstance() {
		if (sInstance == null) {
			sInstance = new GiftCodeUitl();
		}
		return sInstance;
	}

	private GiftCodeUitl() {
	}

	/**
	 * Failure shortcut with no product list.
	 */
	private void setResult(int errcode) {
		setResult(errcode, null);
	}

	/**
	 * Runs on the stored activity's UI thread; with no live activity neither callback fires.
	 */
	private void setResult(final int errcode, final List<GiftCodeInfo> proList) {
		if (mActivity == null || mActivity.get() == null) {
			return;
		}
		mActivity.get().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					if(errcode==1){
						mListener.onSuccess(proList);
					}else{
						mListener.onFailed(errcode);
					}
				}
			}
		});
	}

	/**
	 * A null listener or null activity returns without any callback; the listener is stored before
	 * the activity check, so it replaces the previous one even then.
	 */
	public void exchange(Activity activity,final String giftCode, PeldaDexGiftCodeListener mListener) {
		if(mListener==null){
			Log.i(TAG, "PeldaDexGiftCodeListener is null");
			return;
		}
		this.mListener = mListener;
		if (activity == null) {
			return;
		}
		mActivity = new WeakReference<>(activity);
		// An empty code fails with 2 on the calling thread's post to the UI thread, without a
		// network request.
		if (TextUtils.isEmpty(giftCode)) {
			Log.i(TAG, "exchange, Activity is null");
			setResult(2,null);
			return;
		}
		PeldaDexUtils.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					XmToken xmToken = XmToken.getInstance();
					if (xmToken == null) {
						Log.i(TAG, "exchange, XmToken is null");
						setResult(2);
						return;
					}

					// All values are sent as strings; numeric IDs are turned into text by
					// concatenating "".
					Map<String, String> map = new HashMap<String, String>();
					map.put("token", xmToken.getServerToken());
					map.put("userID", xmToken.getUserId() + "");
					map.put("appID", PeldaDexSDK.getInstance().getAppID()+"");
					map.put("channelID",PeldaDexSDK.getInstance().getCurrChannel()+"");
					map.put("apkSign", SignatureUtils.getSignatureMD5(PeldaDexSDK.getInstance().getApplication()));
					map.put("giftCode", giftCode);

					String getGiftCodeUrl = PathConstants.getInstance().getGiftCodeUrl();
					JSONObject response = PeldaDexHttpUtils.sendV3Post(getGiftCodeUrl, map);

					if (response == null) {
						setResult(2);
						Log.i(TAG, "exchange, result is null");
						return;
					}else{
						int code = response.optInt("state");
						// Any server state other than 1 is passed to onFailed unchanged, so
						// callers see server-defined codes as well as 2.
						if(code!=1){
							setResult(code);
							Log.i(TAG, "exchange, result is null");
							return;
						}
					}

					// 获取商品列表
					JSONArray proArray = response.optJSONArray("productList");
					List<GiftCodeInfo> proList = GiftCodeInfo.getGiftCodeInfoList(proArray);
					// A successful state with no products is still reported as failure code 2.
					if (proList == null || proList.size() <= 0) {
						setResult(2);
						Log.i(TAG, "exchange, result proList is null");
					} else {
						setResult(1,proList);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					setResult(2);
					Log.i(TAG, "exchange, request exception");
				}
			}
		});
	}
}
