/*
 * Shows a bridge-enabled WebView that loads the URL from the "url" extra. Before loading, session
 * cookies are cleared and the name/value pairs from the "cookie" extra are set on that URL. The
 * page answers through three bridge handlers: "close" and "realnameCompleted" set a result
 * carrying an r_result flag and finish, and "h5_analytics" forwards its data to Analytics.
 * Lifecycle events are sent to the page as messages. Cookies are flushed on pause, and the WebView
 * is emptied, detached and destroyed on destroy. The back key walks the WebView history before
 * leaving the activity.
 */
package com.xiaomi.mgp.sdk.activity;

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

import com.peldadex.sdk.webview.BridgeHandler;
import com.peldadex.sdk.webview.BridgeWebView;
import com.peldadex.sdk.webview.CallBackFunction;
import com.peldadex.sdk.webview.DefaultHandler;
import com.peldadex.sdk.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class WebviewActivity extends Activity {

    /**
     * Intent extra key holding the page URL to load.
     */
    public static final String WEB_FORWARD_TRAGET  = "url";

    /**
     * Intent extra key holding a serializable HashMap of cookie names to values.
     */
    public static final String WEB_ATTACH_DATA  = "cookie";

    BridgeWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initWebView();
        registerBridgeHandler();
    }


    private void initWebView() {
        MutableContextWrapper context = new MutableContextWrapper(this);
        mWebView = new BridgeWebView(context);
        mWebView.setDefaultHandler(new DefaultHandler());
        setContentView(mWebView);

        // Cookies are set before loadUrl so the first request already carries them; the extra must
        // be a HashMap for the cast, and an absent extra only clears session cookies.
        setCookie(getIntent().getStringExtra(WEB_FORWARD_TRAGET),(HashMap<String, String>) getIntent().getSerializableExtra(WEB_ATTACH_DATA));

        mWebView.loadUrl(getIntent().getStringExtra(WEB_FORWARD_TRAGET));

    }

    private  void registerBridgeHandler(){

        mWebView.registerHandler("close", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Log.e("MiGameSDK", "WebviewActivity close callback data-->"+data);

                Intent intent = new Intent();
                // Closing from the page reports RESULT_CANCELED with r_result false.
                intent.putExtra("r_result",false);
                setResult(Activity.RESULT_CANCELED,intent);
                finish();

            }
        });

        mWebView.registerHandler("realnameCompleted", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Log.e("MiGameSDK", "WebviewActivity realnameCompleted callback data-->"+data);

                Intent intent = new Intent();
                // Completion reports RESULT_OK with r_result true, so callers can check either the
                // result code or the flag.
                intent.putExtra("r_result",true);
                setResult(Activity.RESULT_OK,intent);
                finish();

            }
        });

        //js数据统计
        mWebView.registerHandler("h5_analytics", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("MiGameSDK", "WebviewActivity h5_analytics callback data-->"+data);

                // The page's raw data string is passed to Analytics unparsed.
                Analytics.track(data);

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = false;

        // With history, back goes to the previous page and the key is consumed; otherwise a
        // CANCELED result with an empty intent is set before default handling, and this also
        // happens for keys other than back.
        if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
            mWebView.goBack();
            flag = true;
        }else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED,intent);
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    @Override
    public void onResume() {
        if (mWebView != null)
            mWebView.send("onResume");
        // Stops the cookie sync manager while the page is in the foreground; pause writes cookies
        // explicitly instead.
        CookieSyncManager.getInstance().stopSync();
        super.onResume();

    }

    @Override
    public void onPause() {
        if (mWebView != null)
            mWebView.send("onPause");
        // Before Lollipop, cookies are written through CookieSyncManager; from Lollipop on,
        // CookieManager.flush does it.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.getInstance().sync();
        }else {
            CookieManager.getInstance().flush();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null)
            mWebView.send("onDestroy");
        if (mWebView != null) {
            // The page is blanked and its history cleared, then the view is removed from its
            // parent before destroy() and the field is nulled so later calls skip it.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    //在访问页面之前设置cookie
    private void setCookie(String url, Map<String, String> values) {
        // Old session cookies are removed even when no new values are given.
        removeCookie();
        if(values==null)
            return;

        // Creates the sync manager so the pre-Lollipop sync below has an instance.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Each entry becomes one "name=value" cookie for the URL; for example, {"uid":"7"}
            // sets "uid=7".
            cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
        }
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.getInstance().sync();
        }else {
            CookieManager.getInstance().flush();
        }

    }

    private String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        return cookieStr;
    }

    // 移除cookie信息
    private void removeCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Only session cookies are removed; persistent cookies stay.
        cookieManager.removeSessionCookie();
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.getInstance().sync();
        }else {
            CookieManager.getInstance().flush();
        }
    }
}
