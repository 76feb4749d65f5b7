/*
 * Keeps a process-wide stack of open activities, with every method locked on the class. Callers
 * push an activity when it is created and remove it when it is destroyed. finishActivity closes
 * every entry whose class matches exactly, so subclasses are left open.
 */
package com.icbc.echannel.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 已打开Activity的栈
 */
public final class AppManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * 入栈
	 */
	public static synchronized void addActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * 出栈
	 */
	public static synchronized void removeActivity(Activity activity) {
		// Vector.remove(Object) drops only the first equal entry.
		activityStack.remove(activity);
	}

	/**
	 * 结束指定类的所有Activity
	 */
	public static synchronized void finishActivity(Class<?> cls) {
		// A copy is walked, as finish() may lead back to removeActivity.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}
}
