/*
 * Finds which activity of a given package is on top, using the list of running tasks.
 */
package com.gartetor.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class Utils {

	/**
	 * The activity on top of the task this app runs in, or null when no task of the package is
	 * running.
	 */
	public static ComponentName getAppTopActivity(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at most at 10 tasks, most recent first. The first match is the package's most
		// recently used task, not necessarily the app in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
		if (tasks == null)
			return null;
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.topActivity != null && task.topActivity.getPackageName().equals(packageName))
				return task.topActivity;
		}
		return null;
	}
}
