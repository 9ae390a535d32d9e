package com.quavetor.trans.main.bean;

import android.content.Context;
import android.widget.Toast;

import com.quavetor.trans.main.common.Md5;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class Utils {

	public static void toastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The password as the server expects it: lower-case hex MD5 of its UTF-8 bytes.
	 */
	public static String getPwd(String password) {
		return Md5.toHex(Collections.singletonList(password.getBytes(StandardCharsets.UTF_8)));
	}
}
