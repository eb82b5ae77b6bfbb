/*
 * Hosts the anti-addiction screens. initView reads a key from the launching intent, looks up a
 * view class in a static table, builds it by reflection with this activity and the intent, and
 * shows it. onNewIntent swaps in the new intent and rebuilds, so one instance can move between
 * screens. onActivityResult handles two request codes: 8500 tells the common-B view to finish, and
 * 51804 forwards the visitor account result to MiGameSdk. The back key is swallowed.
 */
package com.xiaomi.mgp.sdk.plugins.protection.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.BaseEntryActivity;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionCommonView;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionCommonViewB;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionRegisterView;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionVisitorView;
import com.xiaomi.mgp.sdk.plugins.view.VisitorView;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.BaseView;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 防沉迷相关界面实现
 */
public class ProtectionActivity extends BaseEntryActivity {

	/**
	 * Static table from view key to view class. Each class needs a public (Activity, Intent)
	 * constructor, because initView looks the constructor up by exactly that signature.
	 */
	private static HashMap<String, Class<?>> contentViews = new HashMap();


	static {
		contentViews.put(ViewsClassKey.KEY_USER_VISITOR_VIEW, VisitorView.class);
		contentViews.put(ViewsClassKey.KEY_PROTECTION_VISITOR, ProtectionVisitorView.class);
		contentViews.put(ViewsClassKey.KEY_PROTECTION_REGISTER, ProtectionRegisterView.class);
		contentViews.put(ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionCommonView.class);
		contentViews.put(ViewsClassKey.KEY_PTOTECTION_COMMON_B, ProtectionCommonViewB.class);

	}

	private String classKey;


	@Override
	protected void createPresenter() {
		//这里可以创建和使用各自的presenter
		Log.e("MiGameSDK", " ProtectionActivity createPresenter");

	}


	@Override
	protected void initView() {
		// An empty or unknown key finishes the activity at once, with no view shown.
		classKey = getIntent().getStringExtra(ViewsClassKey.CLASS_KEY);

		if (TextUtils.isEmpty(classKey)) {
			finish();
			return;
		}

		// Cleared first so a failed reflective build does not leave the previous screen's view in
		// mSubview.
		mSubview = null;
		Class<?> tagClass = contentViews.get(classKey);
		if (tagClass == null) {
			finish();
			return;
		}
		//按照classkey创建对应的thisView
		try {
			// Any reflection failure is only printed, which leaves mSubview null.
			Constructor constructor = tagClass.getConstructor(Activity.class, Intent.class);
			mSubview = (BaseView) constructor.newInstance(this, getIntent());

		} catch (Exception e) {
			e.printStackTrace();
		}

		//设置显示view
		setContentView(mSubview);

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("MiGameSDK", "有关于防沉迷界面的数据回调，可在此处理");

		switch (requestCode) {

			case 8500://USER_RN_MANAGEMENT_REQUEST 的回调
				Log.e("MiGameSDK", "ProtectionActivity onActivityResult requestCode = USER_RN_MANAGEMENT_REQUEST");

				// Only the common-B screen reacts to this result; the other screens ignore it.
				if (TextUtils.equals(classKey, ViewsClassKey.KEY_PTOTECTION_COMMON_B) && mSubview != null) {
					mSubview.onFinish();
				}

				break;

			case 51804://游客获取账号的回调

				if (data == null) {
					break;
				}
				// Missing data, or a missing "code" extra (which defaults to -1), ends handling
				// with no callback.
				int retCode = data.getIntExtra("code", -1);
				if (retCode == -1) {
					break;
				}
				switch (retCode) {
					//未获取到账号
					case 50002:
					// 50002 and 50003 report with a null user and keep the activity open, while
					// 50001 passes the user and finishes. Any other code is dropped.
					case 50003:
						MiGameSdk.getInstance().onVisitorAcquireUserCompleted(retCode, retCode, null);
						break;

					//获取账号成功，返回用户信息
					case 50001:
						MiGameUser bindUser = (MiGameUser) data.getSerializableExtra("data");
						MiGameSdk.getInstance().onVisitorAcquireUserCompleted(retCode, retCode, bindUser);
						finish();
						break;

					default:
						break;
				}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MiGameSDK", "ProtectionActivity onKeyDown-->"+keyCode);
		// Returning false without calling super means the back press is never handled, so it does
		// not close the screen.
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// setIntent must come before initView, which reads the key from getIntent().
		setIntent(intent);

		initView();  //init包括【创建】thisView和【显示】thisView两步

	}

}
