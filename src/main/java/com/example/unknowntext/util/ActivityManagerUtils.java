/*
 * Keeps one shared list of registered activities so they can all be finished together. addActivity
 * skips an activity that is already listed.
 */
package com.example.unknowntext.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerUtils {
	private static ActivityManagerUtils instance;
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ActivityManagerUtils getInstance() {
		if (instance == null)
			instance = new ActivityManagerUtils();
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity))
			activities.add(activity);
	}

	/**
	 * 结束并移除所有记录的Activity
	 */
	public void removeAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared only after the loop, because changing it during the for-each would
		// throw.
		activities.clear();
	}
}
