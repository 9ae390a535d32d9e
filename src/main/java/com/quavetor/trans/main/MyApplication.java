/*
 * Application object that stores itself in a static field when created, so static helpers can
 * reach it, and holds shared static login fields.
 */
package com.quavetor.trans.main;

import android.app.Activity;
import android.app.Application;

import com.quavetor.trans.main.bean.LoginUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities so that exit() can close them all.
 */
public class MyApplication extends Application {
	public static boolean isKickout = false;
	public static LoginUserBean loginUserBean;
	private static MyApplication instance;
	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Only activities passed to addActivity are finished, and this is the only place the list is
	 * emptied.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
