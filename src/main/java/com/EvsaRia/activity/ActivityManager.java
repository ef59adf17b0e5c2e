/*
 * Keeps one shared list of screens so that quitting can close them all together. Screens register
 * through getInstance().addActivity, and finishAll finishes each registered screen and then
 * empties the list.
 */
package com.EvsaRia.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出时一并关闭
 */
public class ActivityManager {
	private static final ActivityManager manager = new ActivityManager();
	private List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return manager;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
