/*
 * Sends each analytics event on to as many as three receivers in a fixed order: the default
 * reporter loaded by init, the built-in EventUtils, then an extra reporter registered at runtime.
 * A null plugin is skipped. EventUtils is called on every report except destroy and the
 * string-only reportCustom. registPlugin and unregistPlugin change only the extra slot, leaving
 * the default reporter alone.
 */
package com.peldadex.sdk.plugin;

import android.util.Log;

import com.peldadex.sdk.EventUtils;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.protocol.IPoint;

import java.util.HashMap;

import org.json.JSONObject;

public class PeldaDexPoints {

	private static PeldaDexPoints mInstance = null;
	private IPoint reporterPlugin;
	private IPoint extraReporter;

	public static PeldaDexPoints getInstance() {
		// The check and the creation both happen under the class lock, so concurrent first calls
		// create only one instance.
		synchronized (PeldaDexPoints.class) {
			if (mInstance == null ) {
				synchronized (PeldaDexPoints.class) {
					mInstance = new PeldaDexPoints();
				}
			}
		}
		return mInstance;
	}
	
	public IPoint getExtraReporter() {
		return extraReporter;
	}

	public void init() {
		//加载默认的统计插件
		reporterPlugin = (IPoint) PluginFactory.getInstance().initPlugin(8);
		if (reporterPlugin != null){
			reporterPlugin.onInit();
		}
		//自有统计的初始化
		EventUtils.onInitEvent();
	}

	/**
	 * 注册第三方plugin
	 */
	public void registPlugin(IPoint reporterPlugin) {
		// Replaces any earlier extra reporter, since only one is kept.
		extraReporter = reporterPlugin;
	}

	/**
	 * 上报自定义数
	 */
	public void reportCustom(String action, String description) {
		Log.i("PeldaDexSDK", "reportCustom action:"+action);
		// A string description goes only to the extra reporter; the default plugin and EventUtils
		// never see it.
		if (extraReporter != null){
			extraReporter.reportCustom(action,description);
		}
	}
	/**
	 * 上报自定义数
	 */
	public void reportCustom(String action, HashMap<String,Object> description) {
		// The map is converted to a JSONObject once and that object goes to both plugins, while
		// EventUtils gets the raw map.
		JSONObject reportData = new JSONObject(description);
		Log.e("PeldaDexSDK", "reportEvent obj-->"+reportData.toString());
		if (reporterPlugin != null){
			reporterPlugin.reportCustom(action,reportData);
		}
		EventUtils.onCustomEvent(action,description);
		if (extraReporter != null){
			extraReporter.reportCustom(action,reportData);
		}
	}

	/**
	 * 登陆
	 */
	public void reportLogin(UToken uToken,boolean isNewRole) {
		if (reporterPlugin != null){
			reporterPlugin.onLoginFinished(uToken,isNewRole);
		}
		EventUtils.onLoginEvent(uToken, isNewRole);
		if (extraReporter != null){
			extraReporter.onLoginFinished(uToken,isNewRole);
		}
	}

	/**
	 * 登出
	 */
	public void reportLogout() {
		if (reporterPlugin != null){
			reporterPlugin.onLogout();
		}
		EventUtils.onLogoutEvent();
		if (extraReporter != null){
			extraReporter.onLogout();
		}
	}

	/**
	 * 销毁时
	 */
	public void reportOnDestory() {
		// Destroy skips EventUtils, unlike the other lifecycle reports.
		if (reporterPlugin != null){
			reporterPlugin.onDestory();
		}
		if (extraReporter != null){
			extraReporter.onDestory();
		}

	}

	/**
	 * onpause
	 */
	public void reportOnPause() {
		if (reporterPlugin != null){
			reporterPlugin.onPause();
		}
		EventUtils.onPause();
		if (extraReporter != null){
			extraReporter.onPause();
		}
	}

	/**
	 * onresume
	 */
	public void reportOnResume() {
		if (reporterPlugin != null){
			reporterPlugin.onResume();
		}
		EventUtils.onResume();
		if (extraReporter != null){
			extraReporter.onResume();
		}
	}

	/**
	 * 交易
	 */
	public void reportPurchase(PayParams payParams,boolean isSucess) {
		if (reporterPlugin != null){
			reporterPlugin.onPurchaseFinished(payParams,isSucess);
		}
		EventUtils.onPurchaseEvent(payParams, isSucess);
		if (extraReporter != null){
			extraReporter.onPurchaseFinished(payParams,isSucess);
		}
	}

	/**
	 * 注册时
	 */
	public void reportRegister(UToken uToken, boolean isSuccess) {
		if (reporterPlugin != null){
			reporterPlugin.onRegister(uToken,isSuccess);
		}
		EventUtils.onRegisterEvent(uToken, isSuccess);
		if (extraReporter != null){
			extraReporter.onRegister(uToken,isSuccess);
		}
	}
	
	public void unregistPlugin() {
		extraReporter = null;
	}
}
