/*
 * Runs a repeating visitor tick through one shared instance. It holds a caller-supplied task, and
 * CounterRunnable, given to the AppExecutorService, looks that task up on each run.
 * startStatusTick stores the task and then decides whether to begin the executor, using the
 * background state, the stored login flag and the stored channel id. stop ends the executor and
 * drops the task, so any later run does nothing until a new task is stored.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.util.Log;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

public class VisitorCounterService {

  private static final String TAG = "MiGameSDK_CN";
  /**
   * 定时器间隔（秒）
   */
  private static final int COUNTER_INTERVAL_SEC = 60;

  /**
   * 60分钟定时
   */
  public static final int VISITOR_TOTAL_MINUTES = 60;

  private static final int INIT_DELAY_SEC = 60;

  private Runnable mRunnable;

  private boolean isStart;

  /**
   * Created once with CounterRunnable, so begin and end always act on the same runner, which reads
   * its task from the singleton.
   */
  private final AppExecutorService mService = new AppExecutorService(new CounterRunnable());

  private static VisitorCounterService mInstance = null;

  public static VisitorCounterService get() {
    if (mInstance == null) {
      synchronized (VisitorCounterService.class) {
        if (mInstance == null) {
          mInstance = new VisitorCounterService();
        }
      }
    }
    return mInstance;
  }

  private VisitorCounterService() {
  }

  /**
   * 启动状态刷新定时器
   */
  public void startStatusTick(Runnable runnable) {
    Log.i(TAG, "VisitorCounterService startStatusTick");
    // The task is replaced even when the executor is already running; the running timer then calls
    // the new task on its next run.
    this.mRunnable = runnable;
    updateStatus();
  }

  private void updateStatus() {
    Log.i(TAG, "VisitorCounterService updateStatus" );
    Log.i(TAG, "VisitorCounterService isBackground:" + SdkUtils.isBackground() );
    // In the background the timer is stopped, and that also clears the task just stored by
    // startStatusTick.
    if (SdkUtils.isBackground()) {
      Log.i(TAG, "VisitorCounterService stop:" );
      stop();
    } else {
      boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
      int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
      // Enabled only when the login flag is set and the channel id, which defaults to -1 when
      // absent, counts as a visitor channel.
      boolean serviceEnable = isLogin && Constants.isVisitor(channelId);
      boolean isRunning = isRunning();
      Log.i(TAG, "VisitorCounterService serviceEnable:" + serviceEnable );
      Log.i(TAG, "VisitorCounterService isRunning:" + isRunning );
      if (!isRunning && serviceEnable) {
        Log.i(TAG, "VisitorCounterService start:" );
        start();
      }
    }
  }

  public boolean isRunning() {
    return isStart;
  }

  /**
   * 停止定时器
   */
  public void stop() {
    if (mService != null) {
      mService.end();
      isStart = false;
      Log.i(TAG, "VisitorCounterService stop");
    }
    if (mRunnable != null) {
      mRunnable = null;
    }
  }

  public void start() {
    if (mService != null) {
      isStart = true;
      mService.begin(INIT_DELAY_SEC, COUNTER_INTERVAL_SEC);
      Log.i(TAG, "VisitorCounterService start");
    }
  }

  static class CounterRunnable implements Runnable {

    @Override
    public void run() {
      Log.i(TAG, "CounterRunnable is running" );
      // Read at run time rather than captured, so clearing mRunnable in stop silences later runs
      // without touching the executor.
      Runnable runnable = VisitorCounterService.get().mRunnable;
      if (runnable != null) {
        runnable.run();
      }
    }
  }
}
