/*
 * Keeps a process-wide static list of activities. Screens add themselves in onCreate, remove takes
 * one out, finish calls finish on each listed activity, and isContain looks one up by class name.
 */
package com.vellalor.balance.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;

import java.util.ArrayList;

public class ActivityStackManager {

	public static AlarmManager sAlarmManager ;
	public static PendingIntent sAction ;

	private static ArrayList<Activity> sActivityList = new ArrayList<Activity>();

	public static void remove(Activity activity) {
		synchronized (sActivityList) {
			sActivityList.remove(activity);
		}
	}

	public static void add(Activity activity) {
		synchronized (sActivityList) {
			sActivityList.add(activity);
		}
	}

	public static int getActivityCount() {
		return sActivityList.size();
	}

	/**
	 * 结束退出所有的activity
	 *
	 */
	public static void finish() {
		synchronized (sActivityList) {
			// Entries stay in the list after finish; only remove drops them. A duplicate add
			// leaves two entries, and remove takes out the first.
			for (Activity item : sActivityList) {
				item.finish();
			}
		}
	}

	/**
	 * Compares the fully qualified class name, for example "com.vellalor.balance.AboutActivity".
	 */
	public static boolean isContain(String activityName) {
		boolean result = false;
		for (Activity activity : sActivityList) {
			if (activity.getClass().getName().equals(activityName)) {
				result = true;
				break;
			}
		}
		return result;
	}

}
