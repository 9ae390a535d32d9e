/*
 * Decodes a Base64 string into raw bytes using Android's default flags.
 */
package com.quavetor.trans.main.bean;

public class Base64 {

	public static byte[] decodeFast(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
