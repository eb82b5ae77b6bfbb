/*
 * Turns anti-addiction status updates and minor payment rejections into on-screen prompts, then
 * routes the player's answer. refreshProtectionInfo parses a JSON status and picks one of four
 * prompt builders by its fatigue status. Each builder fills a Bundle with an icon, texts and a
 * button title for showProtectionDialog. That method shows a PhoneDialog while the app is in the
 * background and opens ProtectionActivity through ActionTransfor otherwise. The three payment
 * prompts always go through ActionTransfor. Results come back as ActionTransfor.ActionResult
 * values: ACTION_FORWARD opens realname management, and other results close the prompt, quit the
 * game or report the payment back.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;
import com.xiaomi.mgp.sdk.plugins.protection.model.TimeLimitsModel;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionCommonViewD;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ActionTransforCallback;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.dialog.PhoneDialog;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷业务工具类(对外)<br/>
 *
 */
public class ProtectionManager {
	/**
	 * The background-mode dialog last shown by showProtectionDialog; dismissDialog closes it
	 * before a new prompt appears and sets it back to null, so at most one such dialog is tracked
	 * at a time.
	 */
	private AlertDialog mDialog;

	/**
	 * 防沉迷实名刷新的广播
	 */
	public static final String ACTION_PROTECTION_REALNAME = "ACTION_PROTECTION_REALNAME";

    /**
     * Shared instance created lazily by getInstance, so every caller works with the same mDialog.
     */
    private static ProtectionManager mInstance;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static ProtectionManager getInstance(){
		if(null == mInstance){
			synchronized (ProtectionManager.class){
				mInstance  = new ProtectionManager();
			}
		}
		return mInstance;
	}

	/**
	 * 退出应用
	 * @param ctx
	 */
	public void quitApp(Activity ctx){
		// Both forced prompts, sleep time and no time left, call this after closing their dialog
		// when the result is not ACTION_FORWARD.
		MiGameSdk.getInstance().exit(ctx);
	}

	/**
	 * 刷新防沉迷信息
	 * @param jsonstr 防沉迷信息
	 */
	public void refreshProtectionInfo(final String jsonstr){
		// The status picks the prompt. 3 (sleep time) and 5 (no play time left) show forced
		// prompts and stop MinorReportService. 2 and 4 show warnings that can just be dismissed, 1
		// only logs, and any other value does nothing. For example, a payload whose
		// TimeLimitsModel reports status 4 ends in startNotimeAlarm, with its fatigue message as
		// the description. Malformed JSON is caught and only printed, so no prompt appears.
		try {
			JSONObject json = new JSONObject(jsonstr);
			TimeLimitsModel list = new TimeLimitsModel(json);
			switch (list.getFatigueRemindStatus()){
				case 3: //现在是健康策略的睡觉时间
					startSleeptime(MiGameSdk.getInstance().getContext(), list);

					//健康策略睡觉时间弹框弹出
					Analytics.track(BeanFactory.createExpose("165.48.0.1.2453", 3));

					//停止未成年人上报服务
					MinorReportService.get().stop();
					break;
				case 5: // 游戏剩余时间
					startNotime(MiGameSdk.getInstance().getContext(), list);

					//健康策略休息时间弹框弹出
					Analytics.track(BeanFactory.createExpose("165.48.0.1.2453", 5));

					//停止未成年人上报服务
					MinorReportService.get().stop();
					break;
				case 2://距离睡觉时间5分钟
					startSleeptimeAlarm(MiGameSdk.getInstance().getContext(), list);

					//健康策略睡觉时间倒计时弹框弹出
					Analytics.track(BeanFactory.createExpose("165.47.0.1.2452", 2));
					break;
				case 4:// 游戏剩余时间
					startNotimeAlarm(MiGameSdk.getInstance().getContext(), list);

					//健康策略休息时间倒计时弹框弹出
					Analytics.track(BeanFactory.createExpose("165.47.0.1.2452", 4));
					break;
				case 1: //系统更新游戏剩余时间
					Log.d("MiGameSDK","service is running to update user");
					break;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送防沉迷刷新的广播
	 */
	public void sendProtectionBroadcast(){
		// The Application context is used, so sending needs no live Activity.
		Context context =  MiGameSdk.getInstance().getApplication();
		LocalBroadcastManager
				.getInstance(context)
				.sendBroadcast(new Intent(ACTION_PROTECTION_REALNAME));
	}

	/**
	 * 游戏剩余时间 弹框
	 * @param ctx
	 * @param data
	 */
	public void startNotime(final Activity ctx,TimeLimitsModel data){
		// The icon id is looked up by drawable name at runtime and passed as iconRes; the keys
		// isPayLimit, iconRes, resultContent, descContent and btnTitle are the layout every prompt
		// builder here fills.
		int resId = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(),"migame_icon_protect_notime");
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPayLimit", false);
		bundle.putInt("iconRes", resId);
		bundle.putString("resultContent", "请您休息一下，注意保护眼睛哦");
		bundle.putString("descContent", data.getFatigueRemindMsg());
		bundle.putString("btnTitle", "休息一下");
		// isforce is true here. ACTION_FORWARD opens realname management and leaves the prompt in
		// place; any other result closes the tracked dialog and ends the game through quitApp.
		showProtectionDialog(ctx, bundle, true, new View.OnClickListener() {
			public void onClick(View view) {
				if ((ActionTransfor.ActionResult)view.getTag() == ActionTransfor.ActionResult.ACTION_FORWARD) {
					Analytics.track(BeanFactory.createClick("165.48.0.1.2540"));
					openMinorsRealnameManagement(ctx);
				} else {
					Log.e("MiGameSDK", "游戏剩余时间[退出]");
					dismissDialog(ctx);
					Analytics.track(BeanFactory.createClick("165.48.0.1.2539"));
					quitApp(ctx);
				}
			}
		});
	}

	/**
	 * 游戏剩余时间倒计时 弹框
	 * @param ctx
	 * @param data
	 */
	public void startNotimeAlarm(final Activity ctx,TimeLimitsModel data){
		int resId = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_alarm_notime");
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPayLimit", false);
		bundle.putInt("iconRes", resId);
		bundle.putString("resultContent", "累了吧，请合理安排游戏时间");
		bundle.putString("descContent", data.getFatigueRemindMsg());
		bundle.putString("btnTitle", "确定");
		// Unlike startNotime, the non-forward branch only closes the dialog and tracks the click,
		// and the game keeps running.
		showProtectionDialog(ctx, bundle, false, new View.OnClickListener() {
			public void onClick(View btn) {
				if ((ActionTransfor.ActionResult)btn.getTag() == ActionTransfor.ActionResult.ACTION_FORWARD) {
					Analytics.track(BeanFactory.createClick("165.47.0.1.2538"));
					openMinorsRealnameManagement(ctx);
				} else {
					Log.e("MiGameSDK", "游戏剩余时间倒计时[还有五分钟]");
					dismissDialog(ctx);
					Analytics.track(BeanFactory.createClick("165.47.0.1.2537"));
				}
			}
		});
	}

	/**
	 * 健康策略睡觉时间 弹框
	 * @param ctx
	 * @param data
	 */
	public void startSleeptime(final Activity ctx,TimeLimitsModel data){
		int resId = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_sleeptime");
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPayLimit", false);
		bundle.putInt("iconRes", resId);
		bundle.putString("resultContent", "好好休息，才能健康成长哦");
		bundle.putString("descContent", data.getFatigueRemindMsg());
		bundle.putString("btnTitle", "休息一下");
		// Same flow as startNotime with sleep-time texts: forward opens realname management, and
		// any other result closes the dialog and quits.
		showProtectionDialog(ctx, bundle, true, new View.OnClickListener() {
			public void onClick(View btn) {
				if ((ActionTransfor.ActionResult)btn.getTag() == ActionTransfor.ActionResult.ACTION_FORWARD) {
					Analytics.track(BeanFactory.createClick("165.48.0.1.2540"));
					openMinorsRealnameManagement(ctx);
				} else {
					Log.e("MiGameSDK", "健康策略睡觉时间了[退出]");
					dismissDialog(ctx);
					Analytics.track(BeanFactory.createClick("165.48.0.1.2539"));
					quitApp(ctx);
				}

			}
		});
	}

	/**
	 * 健康策略睡觉时间倒计时 弹框
	 * @param ctx
	 * @param data
	 */
	public void startSleeptimeAlarm(final Activity ctx,TimeLimitsModel data){
		int resId = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(),"migame_icon_protect_alarm_sleeptime");
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPayLimit", false);
		bundle.putInt("iconRes", resId);
		bundle.putString("resultContent", "夜深了，请合理安排游戏时间");
		bundle.putString("descContent", data.getFatigueRemindMsg());
		bundle.putString("btnTitle", "确定");
		// Warning counterpart of startSleeptime, where a non-forward result only dismisses the
		// prompt.
		showProtectionDialog(ctx, bundle, false, new View.OnClickListener() {
			public void onClick(View btn) {
				if ((ActionTransfor.ActionResult)btn.getTag() == ActionTransfor.ActionResult.ACTION_FORWARD) {
					Analytics.track(BeanFactory.createClick("165.47.0.1.2538"));
					openMinorsRealnameManagement(ctx);
				} else {
					Log.e("MiGameSDK", "健康策略睡觉时间倒计时[还有五分钟]");
					dismissDialog(ctx);
					Analytics.track(BeanFactory.createClick("165.47.0.1.2537"));
				}
			}
		});
	}

	/**
	 * 未满8周岁    充值弹框
	 * @param ctx
	 */
	public void startMinorPayAlarm(final Activity ctx){
		int resId = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_kid");
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPayLimit", false);
		bundle.putInt("iconRes", resId);
		bundle.putString("resultContent", "支付失败");
		bundle.putString("descContent", "小朋友，等你到8周岁才能消费哦");
		bundle.putString("btnTitle", "返回游戏");
		// This bypasses showProtectionDialog, so ProtectionActivity opens whatever the app's
		// background state, and mDialog is not involved.
		ActionTransfor.post_action_request(ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class, new DataAction(bundle), new ActionTransforCallback() {
			@Override
			public void onAction(final Activity ctx, DataAction data) {
				// ACTION_FORWARD sends the player to realname management; any other result reports
				// the blocked payment back through onPayCompleted with the fixed code 52002.
				if ((ActionTransfor.ActionResult)data.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
					Analytics.track(BeanFactory.createClick("165.52.0.1.2548"));
					openMinorsRealnameManagement(ctx);
				}else{
					Analytics.track(BeanFactory.createClick("165.52.0.1.2547"));
					MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
				}
			}
		});
	}

	/**
	 * 未成年人充值限额
	 * @param age
	 	年龄
	 * @param max
	 	最大额度(单位分)
	 * @param cur
	 	当前已经充值额度(单位分)
	 */
	public void startMinorPayLimitAlarm(final Activity ctx,final int cur,final int max,int age){
		int resId = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(),"migame_icon_protect_teenager");
		String descTemp;
		// Amounts are in fen. Dividing by 100 as BigDecimal gives yuan without float rounding, and
		// because 100 has only the factors 2 and 5, the quotient is always exact. For example, max
		// 40000 gives "400" and max 19999 gives "199.99".
		BigDecimal maxMoney =  new BigDecimal(max);
		String maxStr = maxMoney.divide(new BigDecimal(100)).toString();
		descTemp = "您还未满18周岁，根据国家规定每月消费不能超过"+maxStr+"元哦";
		// Age 15 or below gets the under-16 text, while 16 and above keep the under-18 text; age
		// is not checked further.
		if (age < 16){
			descTemp = "您还未满16周岁，根据国家规定每月消费不能超过"+maxStr+"元哦";
		}
		Bundle bundle = new Bundle();
		// Only this prompt sets isPayLimit true and adds cur and max, the spent and allowed
		// monthly amounts in fen, to the data passed to ProtectionActivity.
		bundle.putBoolean("isPayLimit", true);
		bundle.putInt("cur", cur);
		bundle.putInt("max", max);
		bundle.putInt("iconRes", resId);
		bundle.putString("resultContent", "支付失败");
		bundle.putString("descContent", descTemp);
		bundle.putString("btnTitle", "返回游戏");
		ActionTransfor.post_action_request(ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class, new DataAction(bundle), new ActionTransforCallback() {
			@Override
			public void onAction(final Activity ctx, DataAction data) {
				// Same result handling as startMinorPayAlarm.
				if ((ActionTransfor.ActionResult)data.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
					Analytics.track(BeanFactory.createClick("165.52.0.1.2548"));
					openMinorsRealnameManagement(ctx);
				}else{
					Analytics.track(BeanFactory.createClick("165.52.0.1.2547"));
					MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
				}
			}
		});
	}

	/**
	 * 未成年人单笔充值限额  充值弹框
	 * @param ctx
	 * @param age
	 	年龄
	 * @param price
	 	单笔金额(分)
	 */
	public void startMinorOrderAmountAlarm(final Activity ctx,int price,int age){
		int resId = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(),"migame_icon_protect_teenager");
		String descTemp;
		// The fen price becomes a yuan string the same way as in startMinorPayLimitAlarm; for
		// example, 64800 gives "648".
		BigDecimal payMoney =  new BigDecimal(price);
		String priceStr = payMoney.divide(new BigDecimal(100)).toString();
		//年满16周岁显示
		descTemp = "亲爱的玩家,您还未满18周岁根据国家规定每笔消费不能超过"+priceStr+"元哦";
		if (age < 16){
			//未满16周岁显示
			descTemp = "亲爱的玩家,您还未满16周岁根据国家规定每笔消费不能超过"+priceStr+"元哦";
		}
		Bundle bundle = new Bundle();
		// isPayLimit stays false here, so no cur or max values are passed for a single-order
		// limit.
		bundle.putBoolean("isPayLimit", false);
		bundle.putInt("iconRes", resId);
		bundle.putString("resultContent", "支付失败");
		bundle.putString("descContent", descTemp);
		bundle.putString("btnTitle", "返回游戏");
		ActionTransfor.post_action_request(ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class, new DataAction(bundle), new ActionTransforCallback() {
			@Override
			public void onAction(final Activity ctx, DataAction data) {
				if ((ActionTransfor.ActionResult)data.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
					Analytics.track(BeanFactory.createClick("165.52.0.1.2548"));
					openMinorsRealnameManagement(ctx);
				}else{
					Analytics.track(BeanFactory.createClick("165.52.0.1.2547"));
					MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
				}
			}
		});
	}

	//显示防沉迷弹框:后台时用对话框,否则打开页面
	private void showProtectionDialog(final Context activity,final Bundle data,boolean isforce,final View.OnClickListener listener){
		// isforce only appears in this log line; whether a result quits the game is decided by the
		// listener each caller passes.
		Log.d("MiGameSDK", "showProtectionDialog is force dialog:"+isforce);
			// Returns without any prompt when DialogUtils.checkContext rejects the context;
			// otherwise the tracked dialog is closed first, so the new prompt replaces it.
			if(!DialogUtils.checkContext(activity)){
				return;
			}
			dismissDialog(activity);
			boolean back = isBackground();
			Log.d("MiGameSDK", "showProtectionDialog is back:"+back);
			// In the background, a PhoneDialog holding a ProtectionCommonViewD is shown directly
			// and kept in mDialog; in the foreground ProtectionActivity opens instead and no
			// dialog is tracked.
			if (back) {
				final ProtectionCommonViewD view = new ProtectionCommonViewD(activity);
				view.bindData(data);
				view.setOnBtnClickListener(listener);
				PhoneDialog phoneDialog = new PhoneDialog(activity);
				phoneDialog.setCancelable(true);
				view.setDialog(phoneDialog);
				phoneDialog.show();
				phoneDialog.setContentView(view);
				// Stored so the next dismissDialog call, from a new prompt or from a listener, can
				// close it.
				mDialog = phoneDialog;
			} else {
				// The context is cast to Activity, so this branch needs an Activity-backed
				// context.
				ActionTransfor.post_action_request((Activity) activity, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class, new DataAction(data), new ActionTransforCallback() {
					@Override
					public void onAction(Activity ctx, DataAction data) {
						// The result is set as the tag of a throwaway View, so the same
						// OnClickListener the dialog branch wires to its buttons can read it with
						// getTag.
						if (listener != null) {
							View view = new View(activity);
							view.setTag(data.result);
							listener.onClick(view);
						}
						Log.e("MiGameSDK", "openRealnameManagement");
					}
				});
			}
	}

	private void dismissDialog(Context activity){
		try {
			// Does nothing when no dialog is tracked or the context is rejected; mDialog is reset
			// only if the dialog was still showing, and any exception from dismissing is printed
			// and ignored.
			if(DialogUtils.checkContext(activity) && mDialog != null){
				if(mDialog.isShowing()){
					mDialog.dismiss();
					mDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds this app's process by matching its name to the package name, and reports background
	 * only when its importance equals IMPORTANCE_BACKGROUND. Any other importance, or no matching
	 * process, gives false, and only the first match is checked.
	 */
	public static  boolean isBackground() {
		boolean back = false;
		Context context = MiGameSdk.getInstance().getApplication();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {

				if (appProcess.importance ==  ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					back = true;
				}
				break;
			}
		}
		return back;
	}

	/**
	 * 打开实名认证管理页
	 */
	private void openMinorsRealnameManagement(Activity ctx){
		// Every ACTION_FORWARD result in this class ends here, handing off to RealnameManager's
		// shared instance.
		RealnameManager.getInstance().openRealnameManagementPage(ctx);
	}
}
