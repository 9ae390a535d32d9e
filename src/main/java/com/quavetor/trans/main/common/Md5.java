package com.quavetor.trans.main.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Md5 {

	/**
	 * Lower-case hex MD5 of the parts one after another; null parts are skipped.
	 */
	public static String toHex(List<byte[]> parts) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		for (byte[] part : parts) {
			if (part != null) {
				md.update(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
