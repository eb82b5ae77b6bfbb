/*
 * Picks how to log in at launch and starts the background tasks for tourist login, tourist binding
 * and the tourist-eligibility check. lastTimeLogin reads two stored flags through
 * SharedPreferenceUtil. A new user goes through checkTouristLogin, whose callback either starts
 * the first tourist login or reports an error token. A returning user either repeats tourist login
 * through touristLogin or hands off to PeldaDexUser. Every outcome goes to PeldaDexSDK callbacks,
 * not back to the caller.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.task.BindTouristTask;
import com.peldadex.sdk.task.CanTouristloginTask;
import com.peldadex.sdk.task.TouristLoginTask;
import com.peldadex.sdk.utils.SharedPreferenceUtil;

public class PeldaDexLoginController {
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a
	 * half-built instance.
	 */
	private volatile static PeldaDexLoginController mInstance = null;

	public static PeldaDexLoginController getInstance() {
		if (mInstance == null) {
			synchronized (PeldaDexLoginController.class) {
				if (mInstance == null) {
					mInstance = new PeldaDexLoginController();
				}
				return mInstance;
			}
		}
		return mInstance;
	}

	private boolean isNewUser(Context context) {
		// Defaults to true, so a device with no stored value counts as a new user and takes the
		// server-check branch.
		return SharedPreferenceUtil.getInstance(context.getApplicationContext()).getBoolean("IS_NEW_USER", true);
	}

	private boolean isPreviousLoginTourist(Context context) {
		// Also defaults to true, so a returning user with no recorded login type gets automatic
		// tourist login.
		return SharedPreferenceUtil.getInstance(context.getApplicationContext()).getBoolean("PREVIOUS_LOGIN_IS_TOURIST", true);
	}

	public void bindTouristLogin(Activity activity, String uid, String password, BindTouristTask.OnBindTouristLoginListener listenerMyUser) {
		BindTouristTask bindTouristTask = new BindTouristTask(listenerMyUser);
		// The task receives uid and password as its two arguments, in that order; the activity is
		// not passed on.
		bindTouristTask.execute("" +uid, password);
	}

	public void checkTouristLogin(final CanTouristLoginListener callback) {
		Log.i("PeldaDexSDK", "PeldaDexLoginController checkTouristLogin begin");
		CanTouristloginTask canTouristloginTask = new CanTouristloginTask(callback);
		canTouristloginTask.execute();
	}

	/**
	 * New users ask the server whether tourist login is allowed. Returning users repeat their last
	 * login type. Results arrive later through PeldaDexSDK callbacks, not as a return value.
	 */
	public void lastTimeLogin(Activity activity) {
		// Both flags are only read here; nothing in this class writes them.
		if (isNewUser(activity)) {
			checkTouristLogin(new CanTouristLoginListener() {
				@Override
				public void onTouristResult(boolean isTourist) {
					if (isTourist) { // 可以游客登录
						PeldaDexSDK.getInstance().onFirstTouristLogin();
					} else { // 不可以游客登录直接返回错误
						// The server refused tourist login, so an error token goes to the same
						// onAuthResult path that successful logins use.
						PeldaDexSDK.getInstance().onAuthResult(new UToken(18));
					}
				}
			});
		} else {
			if (isPreviousLoginTourist(activity)) { // 上一次登录为游客，自动登录
				//自动游客登录
				PeldaDexLoginController.getInstance().touristLogin(activity, new TouristLoginTask.OnLoginFinishedListener() {
					@Override
					public void onResult(UToken uToken) {
						PeldaDexSDK.getInstance().onAuthResult(uToken);
					}
				});
			} else {
				// The activity becomes the SDK context before delegating to PeldaDexUser, which
				// takes no context argument.
				PeldaDexSDK.getInstance().setContext(activity);
				//自动登录非游客
				PeldaDexUser.getInstance().login();
			}
		}
	}

	public void touristLogin(Activity activity, TouristLoginTask.OnLoginFinishedListener onLoginFinishedListener) {
		// A new task object is made for each call, so repeated calls each run their own request.
		TouristLoginTask touristLoginTask = new TouristLoginTask(onLoginFinishedListener);
		touristLoginTask.execute();
	}
}
