/*
 * Shared helpers for the Robolectric tests. start rewrites the settings file on every call but
 * launches the server process only once per JVM, recording its pid in the standin.pid system
 * property. stop kills that process and clears the property, so the next start launches it again.
 * waitFor is the polling loop the tests use for any result that comes back asynchronously.
 */
package com.quavetor.trans.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Runs the server stand-in (stubs/server) on the port that the quavetor.server setting names,
 * once for the whole test run, and writes the settings it re-reads on every request.
 */
final class StandIn {
	static final File SETTINGS = new File("target/standin.properties");
	static final String ACCOUNT = "demo";
	static final String PASSWORD = "123456";

	static void start(String... settings) throws IOException {
		Properties props = new Properties();
		props.setProperty("port", String.valueOf(URI.create(ConstantNet.SERVER).getPort()));
		props.setProperty("account", ACCOUNT);
		props.setProperty("password", PASSWORD);
		for (int i = 0; i < settings.length; i += 2) {
			props.setProperty(settings[i], settings[i + 1]);
		}
		FileOutputStream out = new FileOutputStream(SETTINGS);
		props.store(out, null);
		out.close();
		// If the server is already running, only the settings are rewritten, since it re-reads
		// them on every request.
		if (System.getProperty("standin.pid") != null) {
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		Process server = new ProcessBuilder(java, "stubs/server/StandInServer.java", SETTINGS.getPath())
				.redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line;
		// Blocks until the server prints its listening line; null means the process ended first.
		while ((line = reader.readLine()) != null && !line.contains("listening")) {
		}
		if (line == null) {
			throw new IOException("the server stand-in did not start");
		}
		// Keeps draining the server's output so a full pipe cannot block it.
		new Thread(() -> {
			try {
				while (reader.readLine() != null) {
				}
			} catch (IOException e) {
			}
		}).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		System.setProperty("standin.pid", String.valueOf(server.pid()));
	}

	static void stop() throws InterruptedException {
		ProcessHandle server = ProcessHandle.of(Long.parseLong(System.getProperty("standin.pid"))).get();
		server.destroy();
		server.onExit().join();
		System.clearProperty("standin.pid");
	}

	/** Runs the main looper until the condition holds; background work posts back to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of idling plus 10 ms sleep, roughly 10 seconds, before giving up.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
