/*
 * Stand-in for the com.anjoyo.net HTTP library (not on a package registry): form POSTs off the
 * main thread, answers delivered to the handler on the main looper.
 */
package com.anjoyo.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpClient {
	private final int timeout;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AsyncHttpClient() {
		this(10000);
	}

	public AsyncHttpClient(int timeout) {
		this.timeout = timeout;
	}

	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		new Thread() {
			public void run() {
				try {
					final String content = postForm(url, params.toFormBody());
					mainHandler.post(new Runnable() {
						public void run() {
							handler.onSuccess(content);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							handler.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private String postForm(String url, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = con.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new java.io.IOException("HTTP " + con.getResponseCode());
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
