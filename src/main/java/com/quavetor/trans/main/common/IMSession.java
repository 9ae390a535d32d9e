package com.quavetor.trans.main.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A signed-in user's tokens and AES data, kept in the shared preferences "im.Account." + uid.
 * The setters take effect on commit().
 */
public class IMSession {
	private final SharedPreferences.Editor editor;

	public IMSession(Context context, long uid) {
		editor = context.getSharedPreferences("im.Account." + uid, Context.MODE_PRIVATE).edit();
	}

	public void setAccessToken(String accessToken) {
		editor.putString("accessToken", accessToken);
	}

	public void setRefreshToken(String refreshToken) {
		editor.putString("refreshToken", refreshToken);
	}

	public void setExpiresIn(long expiresIn) {
		editor.putLong("expiresIn", expiresIn);
	}

	public void setAesData(String aesKey, String aesIV) {
		editor.putString("aesKey", aesKey);
		editor.putString("aesIV", aesIV);
	}

	public void setTokenTimestamp() {
		editor.putLong("tokenTimestamp", System.currentTimeMillis());
	}

	public boolean commit() {
		return editor.commit();
	}
}
