/*
 * Runs one background thread that, every ten seconds while this app's package owns both the top
 * and base activity of some running task, writes the current time as end_time into the app_flag
 * preferences. startMonitor starts a new thread only when none exists or monitoring is false; the
 * thread sets monitoring while looping and clears it once the app is no longer found in front,
 * which lets a later call start a replacement.
 */
package com.pelsanex.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PayStringUtils;

import java.util.List;

public class ForegroundMonitor {

	private static ForegroundMonitor instance;

	// 是否正在监控
	private boolean monitoring = false;

	// 监控线程
	public Thread monitorThread = null;

	public static synchronized ForegroundMonitor getInstance() {
		if (instance == null) {
			instance = new ForegroundMonitor();
		}
		return instance;
	}

	public void startMonitor(final Context activity) {
		if (monitorThread == null || monitoring == false) {

			// 停止前一个线程
			if (monitorThread != null) {
				// Interrupting wakes the old thread from its sleep; the reference is dropped
				// before the replacement is created.
				monitorThread.interrupt();
				monitorThread = null;
			}
			// 启动新线程监控应用状态
			monitorThread = new Thread() {
				@Override
				public void run() {
					SharedPreferences s = activity.getSharedPreferences(
							"app_flag", Context.MODE_PRIVATE);
					SharedPreferences.Editor er = s.edit();
					while (isAppRunning(activity)) {
						try {

							monitoring = true;
							er.putString("end_time", PayStringUtils.getCurrentTime());
							er.commit();
							// The ten-second pause bounds how old end_time can be when the app
							// leaves the foreground.
							Thread.sleep(10 * 1000);
						} catch (Exception e) {
							Logger.e(e.toString());
						}
					}
					monitoring = false;
				}
			};
			monitorThread.start();
		}
	}

	/**
	 * 判断程序是否在前台运行
	 */
	private boolean isAppRunning(Context context) {
		boolean isAppRunning = false;

		// 获得当前运行的task
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Examines at most 100 tasks, as reported by getRunningTasks to this caller.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager
				.getRunningTasks(100);

		// 遍历判断，栈顶和栈底activity都属于本应用包名时视为在前台
		for (ActivityManager.RunningTaskInfo info : taskInfo) {
			if (info.topActivity.getPackageName().equals(
					context.getPackageName())
					&& info.baseActivity.getPackageName().equals(
							context.getPackageName())) {
				isAppRunning = true;
				// find it, break
				break;
			}
		}
		return isAppRunning;
	}
}
