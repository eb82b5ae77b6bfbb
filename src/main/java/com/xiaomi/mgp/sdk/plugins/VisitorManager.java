/*
 * Manages the countdown for visitor logins. loginVisitor fetches the minute marks at which a link
 * prompt should appear, saves user data and starts the tick. Each tick adds one to a per-user
 * minute count kept in shared preferences under the cpUserId key. When the count hits a fetched
 * mark a tips prompt is shown, and at VISITOR_TOTAL_MINUTES a shutdown prompt is shown while the
 * counter and heartbeat stop. A prompt is either a dialog wired to mLinkTipsCallback or an
 * ActionTransfor request to ProtectionActivity, and accepting either leads to linkVisitor.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.peldadex.sdk.module.login.dialog.PhoneDialog;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTimeoutView;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTipsView;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ActionTransforCallback;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorManager {

  public interface OnLinkTipsCallback {

    void onAccept(Activity activity);

    void onReject(Activity activity);

    void onCancel(Activity activity);
  }

  /**
   * 标记退出app
   */
  private boolean isQuit = false;

  /**
   * Holds the last dialog shown on the background path so a later prompt or outcome can dismiss
   * it; being weak, it does not keep the dialog reachable.
   */
  private WeakReference<AlertDialog> dialogWeakReference;

  /**
   * Both dialogs share this callback. The dialog path links with the stored cpUserId.
   */
  private final OnLinkTipsCallback mLinkTipsCallback = new OnLinkTipsCallback() {
    @Override
    public void onAccept(Activity activity) {
      // isQuit, set by displayLinkEntrance, tells whether this accept came from the shutdown
      // prompt or from a tips prompt, and that selects which click event is tracked.
      if (isQuit) {
        Analytics.track(BeanFactory.createClick("165.51.0.1.2545"));
      } else {
        Analytics.track(BeanFactory.createClick("165.46.0.1.2535"));
      }

      VisitorManager.getInstance().linkVisitor(activity,
          SharedPreferencesUtil.getInstance().getString("cpUserId"), 51804);
    }

    @Override
    public void onReject(Activity activity) {
      Analytics.track(BeanFactory.createClick("165.51.0.1.2546"));
      dismissVisitorDialog();
      // Closes the current prompt first, then hands the activity to the SDK exit.
      MiGameSdk.getInstance().exit(activity);
    }

    @Override
    public void onCancel(Activity activity) {
      Analytics.track(BeanFactory.createClick("165.46.0.1.2536"));
      dismissVisitorDialog();
      // Cancel resumes counting only when an activity is given and loginVisitor has loaded the
      // marks. startTick is needed because displayLinkEntrance stopped the counter and cleared its
      // task.
      if (activity != null && mIntervals != null) {
        startTick();
      }
    }
  };

  public void dismissVisitorDialog() {
    try {
      // Before any dialog has been shown the reference is null; the exception that follows is
      // caught, so the call does nothing. The reference is cleared only after a successful
      // dismiss.
      if (dialogWeakReference.get() != null && dialogWeakReference.get().isShowing()) {
        dialogWeakReference.get().dismiss();
        dialogWeakReference.clear();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Minute marks from the server config, for example [10, 30]. Null until loginVisitor finishes,
   * and empty when the fetch fails or lists none.
   */
  private ArrayList<Integer> mIntervals;

  private static VisitorManager mInstance;

  /**
   * Bound to the main looper, so prompt display posted from whatever thread a tick runs on
   * executes on the UI thread.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Activity passed to loginVisitor; getConext falls back to the SDK's own activity once it is
   * gone.
   */
  private WeakReference<Activity> mContext;


  private VisitorManager() {
  }

  /**
   * Created on the first call and reused afterwards.
   */
  public static VisitorManager getInstance() {
    if (mInstance == null) {
      mInstance = new VisitorManager();
    }
    return mInstance;
  }

  private Activity getConext() {
    if (mContext != null && mContext.get() != null) {
        return mContext.get();
    } else {
      return MiGameSdk.getInstance().getContext();
    }
  }

  /**
   * Returns false for null, for a finishing activity, or, on API 17 and later, for a destroyed
   * one. isDestroyed does not exist below API 17, so older devices get only the finishing check.
   * Non-activity contexts pass.
   */
  private static boolean checkContext(Context context) {
    if (context == null) {
      return false;
    } else if (context instanceof Activity) {
      if (((Activity) context).isFinishing()) {
        return false;
      }
      if (Build.VERSION.SDK_INT >= 17) {
        return !((Activity) context).isDestroyed();
      }
    }
    return true;
  }

  /**
   * 展示游客绑定弹窗
   */
  private void displayLinkEntrance(final String cpUserId, final int visitorTime,
      final boolean shutdown) {
    // shutdown true means the total minutes are used up; false means a tips mark was hit, and
    // visitorTime is the minute reached.
    Log.e("MiGameSDK", "display link visitor:" + shutdown);

    isQuit = shutdown;

    // Counting pauses while any prompt is up, and stop also drops the tick task, so only a later
    // startTick resumes it.
    VisitorCounterService.get().stop();

    if (shutdown) {
      // 防沉迷下线操作
      HeartbeatService.get().stop();
    }

    mHandler.post(new Runnable() {
      @Override
      public void run() {
        final Activity activity = getConext();

        if (shutdown) {
          Analytics.track(BeanFactory.createExpose("165.51.0.1.2456"));
          // When the process is reported as background, the prompt is a dialog on the best
          // available activity. Otherwise it is requested through ActionTransfor, and the result
          // callback decides the outcome.
          if (isBackground()) {
            // The dialog is built only while the activity is usable; otherwise nothing is shown
            // and the counter stays stopped.
            if (checkContext(activity)) {
              dismissVisitorDialog();
              dialogWeakReference = new WeakReference<>(showVisitorTimeoutDialog(activity, mLinkTipsCallback));
            }
          } else {
            ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PROTECTION_VISITOR, ProtectionActivity.class
                , new DataAction(), new ActionTransforCallback() {
                  @Override
                  public void onAction(Activity current, DataAction action) {
                    // Any result other than forward counts as a refusal and quits the app; forward
                    // links the visitor with the cpUserId passed in.
                    if (action.result != ActionTransfor.ActionResult.ACTION_FORWARD) {
                      Analytics.track(BeanFactory.createClick("165.51.0.1.2546"));
                      ProtectionManager.getInstance().quitApp(current);
                    } else {
                      Analytics.track(BeanFactory.createClick("165.51.0.1.2545"));
                      VisitorManager.getInstance().linkVisitor(current, cpUserId, 51804);
                    }
                  }
                });
          }
        } else {
          Analytics.track(BeanFactory.createExpose("165.46.0.1.2451"));
          if (isBackground()) {
            if (checkContext(activity)) {
              dismissVisitorDialog();
              dialogWeakReference = new WeakReference<>(showVisitorTipsDialog(activity,
                  visitorTime, mLinkTipsCallback));
            }
          } else {
            ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_USER_VISITOR_VIEW, ProtectionActivity.class
                , new DataAction(), new ActionTransforCallback() {
                  @Override
                  public void onAction(Activity current, DataAction action) {
                    // On the tips path a refusal only resumes the counter and leaves the app
                    // running.
                    if (action.result != ActionTransfor.ActionResult.ACTION_FORWARD) {
                      Analytics.track(BeanFactory.createClick("165.46.0.1.2536"));
                      // 继续计时，不关闭app
                      startTick();
                    } else {
                      // 点击对应按钮
                      Analytics.track(BeanFactory.createClick("165.46.0.1.2535"));
                      VisitorManager.getInstance().linkVisitor(current, cpUserId, 51804);
                    }
                  }
                });
          }
        }
      }
    });
  }

  /**
   * Finds this app's process by package name and reports background only when its importance is
   * exactly IMPORTANCE_BACKGROUND. Any other level, or no matching process, returns false.
   */
  private static boolean isBackground() {
    Context context = MiGameSdk.getInstance().getApplication();//APP上下文
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { //循环进程
      if (appProcess.processName.equals(context.getPackageName())) {//是当前APP的进程
        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
          return true;                                                        //位于后台
        } else {
          return false;
        }
      }
    }
    return false;
  }


  /**
   * The view receives both the callback and the dialog, and the content view is set after show().
   * Returns the dialog so the caller can keep a weak reference for dismissVisitorDialog.
   */
  private AlertDialog showVisitorTimeoutDialog(Context context
      , OnLinkTipsCallback callback) {
    PhoneDialog dialog;
    dialog = new PhoneDialog(context);
    final VisitorTimeoutView visitorTimeoutView = new VisitorTimeoutView(context);
    visitorTimeoutView.setLinkTipsCallback(callback);
    visitorTimeoutView.setDialog(dialog);
    dialog.show();
    dialog.setContentView(visitorTimeoutView);
    return dialog;
  }

  /**
   * Same as the timeout dialog, plus the minute count handed to the tips view.
   */
  private AlertDialog showVisitorTipsDialog(Context context, int minute,
      OnLinkTipsCallback callback) {
    PhoneDialog dialog;
    dialog = new PhoneDialog(context);
    final VisitorTipsView visitorTipsView = new VisitorTipsView(context);
    visitorTipsView.setLinkTipsCallback(callback);
    visitorTipsView.setTipsMinute(minute);
    visitorTipsView.setDialog(dialog);
    dialog.show();
    dialog.setContentView(visitorTipsView);
    return dialog;
  }


  /**
   * Marks the link request as coming from a visitor and passes visitorId and the type to
   * UserProxy.linkUser; every call in this class passes 51804.
   */
  public void linkVisitor(Activity activity, String visitorId, int type) {
    Bundle params = new Bundle();
    params.putString("visitorId", visitorId);
    params.putBoolean("isVisitor", true);
    UserProxy.getInstance().linkUser(activity, type, params);
  }

  /**
   * 游客登录返回，进行数据存储后启动计时组件
   */
  public void loginVisitor(final Activity activity, final int channel, final String cpUserId) {
    // Runs on the SdkUtils pool because httpSyncPost waits for and returns the response.
    SdkUtils.getThreadPool().submit(new Runnable() {
      @Override
      public void run() {
        ArrayList<Integer> intervals = new ArrayList<>();
        long appid = MiGameSdk.getInstance().getAppId();
        JSONObject params = new JSONObject();
        try {
          params.put("appid", appid);
          params.put("sdkVersion", "1.7.6.1");
        } catch (Throwable e) {
          e.printStackTrace();
        }
        String response = HttpSender.httpSyncPost(UrlPath.getInstance().fetchConfigs(),
            params);
        // An empty response leaves intervals empty, so no tips appear, but the shutdown at
        // VISITOR_TOTAL_MINUTES still applies. If parsing fails partway, marks read before the
        // failure are kept. For example, items with tipMinute 10 and 30 yield [10, 30].
        if (!TextUtils.isEmpty(response)) {
          try {
            JSONObject object = new JSONObject(response);
            JSONArray array = object.optJSONArray("touristBindTip");
            if (array != null) {
              for (int index = 0; index < array.length(); index++) {
                JSONObject itemObject = array.getJSONObject(index);
                int tipMinute = itemObject.getInt("tipMinute");
                intervals.add(tipMinute);
              }
            }
          } catch (Throwable e) {
            e.printStackTrace();
            Log.e("MiGameSDK", "data exception!!!");
          }
        }
        // The tick relies on the isLogin, isVisitor and cpUserId preferences and stops the counter
        // if any of them is unset or empty.
        UserDataManager.getInstance().updateUserData(channel, 0L, null,
            null, null, cpUserId);

        UserDataManager.getInstance().saveRealnameData("", 3, "");

        // Set before startTick so that getConext and the mark check in the tick see them.
        mContext = new WeakReference<>(activity);
        mIntervals = intervals;

        startTick();
      }
    });
  }

  /**
   * 启动定时器，每分钟回调一次
   */
  public void startTick() {
    // startStatusTick may begin the counter, or leave it stopped in the background or for a
    // non-visitor channel. The task below runs on each counter run.
    VisitorCounterService.get().startStatusTick(new Runnable() {
      @Override
      public void run() {
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        boolean isVisitor = SharedPreferencesUtil.getInstance().getBoolean("isVisitor", false);
        String cpUserId = SharedPreferencesUtil.getInstance().getString("cpUserId");
        if (isLogin && isVisitor && !TextUtils.isEmpty(cpUserId)) {
          // The minute count is kept per cpUserId, so it carries across logins of the same
          // visitor.
          int newTime = SharedPreferencesUtil.getInstance().getInt(cpUserId, 0) + 1;
          boolean remainder = false;
          if (mIntervals != null) {
            for (int value : mIntervals) {
              if (value == newTime) {
                remainder = true;
                break;
              }
            }
          }
          Log.e("MiGameSDK", "record visitor time->" + newTime);
          Log.e("MiGameSDK", "record visitor intervals->" + String.valueOf(mIntervals));
          // Example with VISITOR_TOTAL_MINUTES at 60 and marks [10, 30]: a stored 9 becomes 10,
          // shows the tips prompt and saves 10. A stored 59 becomes 60, skips the save and shows
          // the shutdown prompt.
          if (newTime < VisitorCounterService.VISITOR_TOTAL_MINUTES) {
            if (remainder) {
              displayLinkEntrance(cpUserId, newTime, false);
            }
            // Realname configs are requested on every tick below the limit, and a successful load
            // refreshes the heartbeat status.
            RealnameProxy.getInstance().requestConfigs(1, new RealnameProxy.OnConfigsCallback() {
              @Override
              public void onConfigCompleted(boolean status) {
                if (status) {
                  // 数据初始化完毕后进行状态刷新
                  HeartbeatService.get().updateStatus();
                }
              }
            });
            // Only counts below the limit are saved, so the stored value stays under
            // VISITOR_TOTAL_MINUTES.
            SharedPreferencesUtil.getInstance().saveInt(cpUserId, newTime);
          } else {
            displayLinkEntrance(cpUserId, newTime, true);
          }
        } else {
          Log.e("MiGameSDK", "visitor data or login state error");
          // Stopping also clears this task, so counting resumes only through another startTick.
          VisitorCounterService.get().stop();
        }
      }
    });
  }

  public void stopTick() {
    Log.i("MiGameSDK", "try stop VisitorCounterService");
    // Skips stop when nothing is running, so a call on an idle counter leaves the stored task
    // untouched.
    if (VisitorCounterService.get().isRunning()) {
      VisitorCounterService.get().stop();
    }
  }
}
