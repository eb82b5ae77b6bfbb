/*
 * Activity that receives WeChat payment results and passes its lifecycle events and each response
 * to PeldaDexSDK. Unlike WXEntryActivity, it never calls handleIntent, never finishes itself and
 * shows no toasts, so closing it is left to PeldaDexSDK.
 */
package com.jalratix.mi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.peldadex.sdk.PeldaDexSDK;

/**
 * Payment callbacks; every response goes to PeldaDexSDK unfiltered.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	
    	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PeldaDexSDK.getInstance().onWxCreate(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		PeldaDexSDK.getInstance().onWxNewIntent(this, intent);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// The Bundle uses the same two extra keys as WXEntryActivity, so PeldaDexSDK reads both
		// kinds of result the same way.
		Bundle bunld = new Bundle();
		resp.toBundle(bunld);
		bunld.putInt("WX_RESP_TYPE_BUNDLE", resp.getType());
		bunld.putBoolean("WX_RESP_CHECK_ARGS_BUNDLE", resp.checkArgs());
		PeldaDexSDK.getInstance().onWxResp(this, bunld);
	}

	@Override
	protected void onResume() {
		super.onResume();
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For BACK, super is skipped and false is returned, as in WXEntryActivity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 按下BACK键时不处理
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		PeldaDexSDK.getInstance().onWxDestroy(this);
		super.onDestroy();
	}
}
