/*
 * Keeps weak references to live activities so exit() can finish all of them at once without the
 * list holding them in memory.
 */
package com.store.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExitApplication {
	private static ExitApplication instance;
	private final List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Dead or finishing entries are pruned while scanning; an activity already present returns
		// early, so it is never added twice.
		Iterator<WeakReference<Activity>> it = activityList.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			if (a == activity) {
				return;
			}
			if (a == null || a.isFinishing()) {
				it.remove();
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}

	public synchronized void exit() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared afterwards so no references to finished screens remain.
		activityList.clear();
	}
}
