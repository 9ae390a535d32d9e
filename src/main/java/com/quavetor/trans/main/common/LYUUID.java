/*
 * Returns a random UUID as 32 hex characters, with its hyphens removed.
 */
package com.quavetor.trans.main.common;

import java.util.UUID;

public class LYUUID {

	public static String randomUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
