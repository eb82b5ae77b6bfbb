/*
 * Base activity that forwards its lifecycle, new-intent, activity-result and permission-result
 * callbacks to the PeldaDexSDK singleton, logging most of them under the PeldaDexSDK tag. Each
 * forwarding override calls the SDK first, so SDK code runs before the platform's handling of the
 * same callback.
 */
package com.peldadex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;

public class PeldaDexActivity extends Activity
{
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		PeldaDexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Configuration changes are not forwarded to the SDK.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy()
	{
		Log.d("PeldaDexSDK", "onDestroy");
		PeldaDexSDK.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		Log.d("PeldaDexSDK", "onNewIntent");
		PeldaDexSDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onPause()
	{
		Log.d("PeldaDexSDK", "onPause");
		PeldaDexSDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the SDK receives permission results; super is not called.
		PeldaDexSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onRestart()
	{
		Log.d("PeldaDexSDK", "onReStart");
		PeldaDexSDK.getInstance().onRestart();
		super.onRestart();
	}

	@Override
	public void onResume()
	{
		Log.d("PeldaDexSDK", "onResume");
		PeldaDexSDK.getInstance().onResume();
		super.onResume();
	}

	@Override
	public void onStart()
	{
		Log.d("PeldaDexSDK", "onStart");
		PeldaDexSDK.getInstance().onStart();
		super.onStart();
	}

	@Override
	public void onStop()
	{
		Log.d("PeldaDexSDK", "onStop");
		PeldaDexSDK.getInstance().onStop();
		super.onStop();
	}
}
