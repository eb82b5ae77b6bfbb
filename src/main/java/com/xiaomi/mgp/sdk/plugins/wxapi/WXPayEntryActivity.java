/*
 * Behaves exactly like WXEntryActivity: lifecycle events are passed to the SDK singleton, requests
 * are ignored, responses are flattened into a Bundle, and back key-down skips the default
 * handling.
 */
package com.xiaomi.mgp.sdk.plugins.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.peldadex.sdk.PeldaDexSDK;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is set, so it comes ahead of
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PeldaDexSDK.getInstance().onWxCreate(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		PeldaDexSDK.getInstance().onWxDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent keeps getIntent in step with the latest delivery.
		setIntent(intent);
		PeldaDexSDK.getInstance().onWxNewIntent(this, intent);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// The response type and its checkArgs result are stored under fixed keys alongside the
		// fields toBundle writes.
		bundle.putInt("WX_RESP_TYPE_BUNDLE", resp.getType());
		bundle.putBoolean("WX_RESP_CHECK_ARGS_BUNDLE", resp.checkArgs());
		PeldaDexSDK.getInstance().onWxResp(this, bundle);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false here without super means the default back tracking never begins for this
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
