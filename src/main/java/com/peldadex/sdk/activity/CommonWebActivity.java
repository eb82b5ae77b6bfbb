/*
 * Hosts a full-screen bridge WebView that opens the URL passed in the intent, after writing
 * cookies for that URL from a map carried in the same intent. onCreate builds the view and loads
 * the page, then registers named bridge handlers that open the FAQ, close the activity, report
 * recharge results to PeldaDexSDK and forward analytics events. The lifecycle callbacks send
 * onPause, onResume and onDestroy to the page through the same bridge and persist cookies on
 * pause. onDestroy tears the WebView down and sets mWebView to null.
 */
package com.peldadex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexPrivacy;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.utils.AndroidBug5497Workaround;
import com.peldadex.sdk.webview.BridgeHandler;
import com.peldadex.sdk.webview.BridgeWebView;
import com.peldadex.sdk.webview.CallBackFunction;
import com.peldadex.sdk.webview.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

public class CommonWebActivity extends Activity
{
	/**
	 * Intent extra keys: the page URL, a HashMap<String, String> of cookies to set for that URL,
	 * and a boolean toolbar flag.
	 */
	public static final String WEB_FORWARD_TRAGET = "url";
	public static final String WEB_ATTACH_DATA = "cookie";
	public static final String WEB_TOOL_ENABLE = "toolbar";

	/**
	 * Created in initWebView and cleared in onDestroy, so onPause, onResume and onDestroy check it
	 * for null before use.
	 */
	BridgeWebView mWebView;

	private String getCookie(String url)
	{
		return CookieManager.getInstance().getCookie(url);
	}

	private void initWebView()
	{
		getIntent().getBooleanExtra(WEB_TOOL_ENABLE, false);
		MutableContextWrapper mutableContext = new MutableContextWrapper(
				CommonWebActivity.this);
		mWebView = new BridgeWebView(mutableContext);
		mWebView.setDefaultHandler(new DefaultHandler());
		// A vertical LinearLayout filling the window is the WebView's only parent, and onDestroy
		// casts that parent to ViewGroup when it detaches the view.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(mWebView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		AndroidBug5497Workaround.assistActivity(this);
		// Cookies are written before loadUrl so the first request for the URL already carries
		// them. A missing cookie extra yields null, which setCookie ignores, while an extra of
		// another type fails the HashMap cast.
		setCookie(getIntent().getStringExtra(WEB_FORWARD_TRAGET), (HashMap<String, String>) getIntent().getSerializableExtra(WEB_ATTACH_DATA));
		mWebView.loadUrl(getIntent().getStringExtra(WEB_FORWARD_TRAGET));
	}

	private void registerBridgeHandler()
	{
		// Each handler is looked up by the name the page's script calls through the bridge; data
		// is the raw payload string, and function replies to the page.
		mWebView.registerHandler("goFAQ", new BridgeHandler()
		{
			@Override
			public void handler(String data, CallBackFunction function)
			{
				PeldaDexPrivacy.getInstance().openFAQ(CommonWebActivity.this);
			}
		});

		mWebView.registerHandler("close", new BridgeHandler()
		{
			@Override
			public void handler(String data, CallBackFunction function)
			{
				// The reply goes out before finish() starts tearing the activity down.
				function.onCallBack("close already");
				finish();
			}
		});

		mWebView.registerHandler("rechargeCallback", new BridgeHandler()
		{
			@Override
			public void handler(String data, CallBackFunction function)
			{
				// Reports code 1 with an order built from fixed values and extension "finished".
				// The page's data is not read, and no reply is sent.
				PeldaDexOrder order = new PeldaDexOrder();
				order.setOrderID("test");
				order.setProductID("ttt");
				order.setProductName("ddd");
				order.setExtension("finished");

				PeldaDexSDK.getInstance().onRechargeResult(1, order);
			}
		});

		mWebView.registerHandler("rechargeCancel", new BridgeHandler()
		{
			@Override
			public void handler(String data, CallBackFunction function)
			{
				// Same as rechargeCallback but with code -1 and extension "cancelled".
				PeldaDexOrder order = new PeldaDexOrder();
				order.setOrderID("test");
				order.setProductID("ttt");
				order.setProductName("ddd");
				order.setExtension("cancelled");

				PeldaDexSDK.getInstance().onRechargeResult(-1, order);
			}
		});

		mWebView.registerHandler("h5_analytics", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function)
			{
				Log.e("MiGameSDK", "WebviewActivity h5_analytics callback data-->" + data);
				// The raw payload string is logged and passed unchanged to Analytics.track.
				Analytics.track(data);
			}
		});
	}

	/**
	 * Drops only session cookies, then persists the store the same way setCookie does:
	 * CookieSyncManager.sync below API 21, CookieManager.flush from 21 on.
	 */
	private void removeCookie()
	{
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeSessionCookie();
		if (Build.VERSION.SDK_INT < 21)
		{
			CookieSyncManager.getInstance().sync();
		}
		else
		{
			CookieManager.getInstance().flush();
		}
	}

	/**
	 * Sets one cookie per map entry as "key=value" on url, so {sid: abc} becomes "sid=abc". A null
	 * map leaves the store untouched. CookieSyncManager is created first because its sync is used
	 * below API 21.
	 */
	private void setCookie(String url, Map<String, String> cookies)
	{
		if (null != cookies)
		{
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			for (Map.Entry<String, String> cookie : cookies.entrySet())
			{
				String content = cookie.getKey() + "=" + cookie.getValue();
				cookieManager.setCookie(url, content);
			}

			if (Build.VERSION.SDK_INT < 21)
			{
				CookieSyncManager.getInstance().sync();
			}
			else
			{
				CookieManager.getInstance().flush();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initWebView();
		registerBridgeHandler();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		// The page is told about onDestroy while the WebView still exists, before the teardown
		// below.
		if (mWebView != null) {
			mWebView.send("onDestroy");
		}
		if (mWebView != null) {
			// The page and history are blanked, and the view is detached from root before
			// destroy(), because a WebView has to be out of the view tree before it is destroyed.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mWebView.clearHistory();
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		// Back steps through the WebView's own history first. Only when there is no history does
		// the key reach the default handler, which finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onPause()
	{
		if (mWebView != null) {
			mWebView.send("onPause");
		}

		// Cookies are persisted on every pause so they outlive the process if it is killed in the
		// background.
		if (Build.VERSION.SDK_INT < 21)
		{
			CookieSyncManager.getInstance().sync();
		}
		else
		{
			CookieManager.getInstance().flush();
		}

		super.onPause();
	}

	@Override
	public void onResume()
	{
		if (mWebView != null) {
			mWebView.send("onResume");
		}

		// createInstance returns the CookieSyncManager singleton, and stopSync halts its
		// background syncing; cookies are persisted in onPause instead.
		CookieSyncManager.createInstance(this).stopSync();

		super.onResume();
	}
}
