package com.quavetor.trans.main;

/**
 * Server addresses. The system property quavetor.server points them at another server.
 */
public class ConstantNet {
	public static final String SERVER = System.getProperty("quavetor.server", "http://203.0.113.10:8888");
	public static final String LOGIN = SERVER + "/oauth/token";
	public static final String UPDATECHECK = SERVER + "/oauth/version";
	public static final String VoiceRegister = SERVER + "/voice/record/upload";
	public static final String VoiceText = SERVER + "/voice/record/text";
}
