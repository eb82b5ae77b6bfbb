/*
 * Activity that WeChat's open SDK opens to return login and share results to the app. On creation
 * and on each new intent it first tells PeldaDexSDK, then, if WXShare.api has been created, hands
 * the intent to that API, which calls back onResp or onReq. onResp passes login responses to
 * PeldaDexSDK as a Bundle, reports successful shares through WXUtils.shareSuccess, shows toasts
 * for cancels and denials, and then finishes the activity whatever the result. Creation also sets
 * the shared WXUtils.wXEntryActivity flag.
 */
package com.jalratix.mi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.peldadex.sdk.PeldaDexSDK;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI mApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, so this call comes
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PeldaDexSDK.getInstance().onWxCreate(this);
		WXUtils.wXEntryActivity = true;
		initData();
	}

	/**
	 * 接口注册\监听处理
	 * */
	private void initData() {
		// 使用WXShare中已注册的IWXAPI实例（未分享过时为null，登录结果由PeldaDexSDK交给WXHelperUtil）；
		// PeldaDexSDK已交给onResp的应答已结束本页，不再处理第二次
		mApi = WXShare.api;

		/*
		 * 用于第三方应用从微信启动到我们应用的时候获取到
		 * */
		if (mApi != null && !isFinishing()) mApi.handleIntent(getIntent(), this);
	}

	/**
	 * 接收到第三方应用传过来的Intent
	 * */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest intent rather
		// than the one that first started the activity.
		setIntent(intent);
		PeldaDexSDK.getInstance().onWxNewIntent(this, intent);
		Log.v("com.jalratix.mi", "onNewIntent");
		// This uses the same guard as initData, so nothing is dispatched when no API exists or
		// PeldaDexSDK has already finished the activity.
		if (mApi != null && !isFinishing()) mApi.handleIntent(intent, this);
	}

	/**
	 * 在UI线程中运行。微信出现的结果将通过这个接口发送到第三方。
	 * 
	 * */
	// 代表从微信返回我们app的方法

	@Override
	public void onResp(BaseResp resp) {
		Log.v("com.jalratix.mi", "onResp");
		Log.v("com.jalratix.mi", "onResp"+resp.getType());
		// Every login result (success, cancel or denial) reaches PeldaDexSDK; then the result
		// code and the request type decide the share callback and the toasts.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// The response is copied into a Bundle, and its type and its checkArgs result are
			// added under two extra keys, so PeldaDexSDK gets plain values instead of the SDK
			// object.
			Bundle bunld = new Bundle();
			resp.toBundle(bunld);
			bunld.putInt("WX_RESP_TYPE_BUNDLE", resp.getType());
			bunld.putBoolean("WX_RESP_CHECK_ARGS_BUNDLE", resp.checkArgs());
			PeldaDexSDK.getInstance().onWxResp(this, bunld);
		}
		// The error code picks the branch first and the request type second. For example, ERR_OK
		// on a share request calls shareSuccess, while ERR_OK on a login request does nothing more
		// here.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK: // 成功
			switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				WXUtils.shareSuccess();
			    break;
			default:
				break;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL: // 取消
			switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				Toast.makeText(WXEntryActivity.this, "登录取消了", Toast.LENGTH_SHORT)
				.show();
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				Toast.makeText(WXEntryActivity.this, "分享取消了",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			break;
		// A denial shows the same toast whatever the request type.
		case BaseResp.ErrCode.ERR_AUTH_DENIED: // 拒绝
			Toast.makeText(WXEntryActivity.this, "失败", Toast.LENGTH_SHORT)
			.show();
			break;
		default:
			break;
	}
		// This runs after every branch, so the activity closes after any single response.
		finish();
	}

	/**
	 * 向第三方应用发送请求。
	 * */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For BACK, super.onKeyDown is not called and false is returned, so the default back
		// handling does not run here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 按下BACK键时不处理
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// PeldaDexSDK is told before the activity's own teardown runs.
		PeldaDexSDK.getInstance().onWxDestroy(this);
		super.onDestroy();
	}
}
