/*
 * Adds binary POST to TTSAbstract. Subclasses implement postBinary, while sendSyncPostBinary does
 * the blocking exchange on a connection the subclass supplies. It turns each kind of failure into
 * one of three exceptions, which the subclass maps onto HttpResponseHandler callbacks.
 */
package com.quavetor.trans.main.common;

import com.alibaba.fastjson.JSONObject;
import com.mirevik.ttsplayer.InterfaceClass.TTSAbstract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Binary posts with a JSON answer, on the connection handling of TTSAbstract.
 */
public abstract class AbstractHttpClient extends TTSAbstract {

	/**
	 * Each outcome has one callback, and only onSuccess carries the parsed body.
	 */
	public interface HttpResponseHandler {
		void onSuccess(JSONObject content);

		void onFailed(int statusCode, String reasonPhrase);

		void onConnectedTimeout();

		void onRequestTimeout();

		void onThrowable(Throwable t);
	}

	protected AbstractHttpClient(int connectTimeout, int requestTimeout) {
		super(connectTimeout, requestTimeout);
	}

	public abstract void postBinary(String url, Map<String, String> headers, byte[] body, String contentType,
			HttpResponseHandler responseHandler);

	/**
	 * Writes the body in one piece and returns the whole response as bytes, using the superclass's
	 * connectTimeout and requestTimeout fields.
	 */
	protected byte[] sendSyncPostBinary(HttpURLConnection con, Map<String, String> headers, byte[] body,
			String contentType) throws ConnectException, TimeoutException, HttpResponseError {
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setUseCaches(false);
		con.setConnectTimeout(connectTimeout);
		con.setReadTimeout(requestTimeout);
		con.setRequestProperty("Content-Type", contentType);
		// These headers are set after Content-Type, so a Content-Type entry in headers replaces
		// the contentType argument.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			con.setRequestProperty(header.getKey(), header.getValue());
		}
		try {
			con.setRequestMethod("POST");
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
		} catch (IOException e) {
			// Any failure while opening or writing becomes a ConnectException, which
			// AsyncHttpClient1 reports as a connect timeout.
			throw new ConnectException(e.getMessage());
		}
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200, including other 2xx codes, becomes an
				// HttpResponseError.
				throw new HttpResponseError(con.getResponseCode(), con.getResponseMessage());
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			// Read failures of any kind come out as a TimeoutException.
			throw new TimeoutException(e.getMessage());
		}
	}
}
