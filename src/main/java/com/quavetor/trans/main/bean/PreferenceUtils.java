/*
 * Wraps the default SharedPreferences; each call looks the preferences up again, and the setters
 * write synchronously with commit.
 */
package com.quavetor.trans.main.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PreferenceUtils {
	private final Context context;

	public PreferenceUtils(Context context) {
		this.context = context;
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getPrefString(String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public void setPrefString(String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Reads through the context passed to this method, not the one given to the constructor; both
	 * give the same default preferences within one app.
	 */
	public boolean getPrefBoolean(String key, boolean defaultValue, Context context) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public void setPrefBoolean(String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
