/*
 * Stores the last signed-in user's id and account in the private preferences file im.Session,
 * which LoadingActivity reads to decide on auto login.
 */
package com.quavetor.trans.main.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last user who signed in on this device.
 */
public class SessionConfig {
	private static final String PREFS = "im.Session";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setLastUser(Context context, long uid, String account) {
		prefs(context).edit().putLong("lastUserID", uid).putString("lastUserAccount", account).commit();
	}

	public static long getLastUserID(Context context) {
		// 0 means no user has been stored, and LoadingActivity skips auto login in that case.
		return prefs(context).getLong("lastUserID", 0);
	}

	public static String getLastUserAccount(Context context) {
		return prefs(context).getString("lastUserAccount", "");
	}
}
