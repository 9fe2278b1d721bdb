/*
 * Static checks of this app's state through ActivityManager, matched by package name. One asks
 * whether the app's main process is at foreground importance; the other asks whether any reported
 * task has one of the app's activities at its base.
 */
package me.onehome.app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityUtil {

	/** 应用是否在前台 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only a process named exactly like the package counts, so a process whose name has a
			// ':' suffix is skipped.
			if (info.processName.equals(context.getPackageName())) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/** 应用是否有界面在运行 (任务栈中有本应用的界面) */
	public static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 tasks are checked.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			// Matches the task's base activity only, not its top one.
			if (task.baseActivity != null
					&& task.baseActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
