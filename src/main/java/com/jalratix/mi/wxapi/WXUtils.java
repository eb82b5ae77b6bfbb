/*
 * Holds a lazily created singleton, a flag that WXEntryActivity sets, and the share-success
 * callback. That callback writes a marker to disk and runs the JavaScript ShareSuccess() on the
 * game's GL thread.
 */
package com.jalratix.mi.wxapi;

import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WXUtils {
	public static WXUtils mInstance = null;
															
	public static boolean wXEntryActivity = false;

	/**
	 * The instance is created on the first call. The second null check inside the lock stops two
	 * threads that both saw null from each creating one.
	 */
	public static WXUtils getInstance() {
		if(mInstance == null){
			synchronized (WXUtils.class) {
				if(mInstance == null){
					mInstance = new WXUtils();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 微信分享后回调成功
	 */
	public static void shareSuccess() {
		Log.v("com.jalratix.mi", "分享成功");
		MIUtils.writeToDisk("ShareSuccess");
		// The JavaScript call is posted to the GL thread, not run on the UI thread that delivers
		// onResp.
		AppActivity.Get().runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("ShareSuccess()");
			};
		});
	}
}
