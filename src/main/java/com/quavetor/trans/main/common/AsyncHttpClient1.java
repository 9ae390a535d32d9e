/*
 * HTTP client with an 8000 ms connect timeout and a 20000 ms read timeout. postBinary does the
 * exchange in an AsyncTask background step and wraps the outcome in an EventHandle. onPostExecute
 * then runs that handle, so each handler callback happens on the main thread.
 */
package com.quavetor.trans.main.common;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Posts off the main thread and calls the handler back on it, as TTSAsync does.
 */
public class AsyncHttpClient1 extends AbstractHttpClient {

	public AsyncHttpClient1() {
		super(8000, 20000);
	}

	@Override
	public void postTTS(String url, JSONObject requestData, String charset,
			com.mirevik.ttsplayer.InterfaceClass.TTSAbstract.HttpResponseHandler responseHandler) {
		// TTS posts go through a separate client from createHttpClient(true), not through
		// postBinary.
		createHttpClient(true).postTTS(url, requestData, charset, responseHandler);
	}

	@Override
	public void postBinary(final String url, final Map<String, String> headers, final byte[] body,
			final String contentType, final HttpResponseHandler responseHandler) {
		new AsyncTask<Void, Void, EventHandle>() {
			@Override
			protected EventHandle doInBackground(Void... params) {
				HttpURLConnection con = null;
				try {
					con = createHttpInstance(url);
					// The body is decoded as UTF-8 and parsed by fastjson; a parse error falls
					// through to the Throwable branch.
					final JSONObject content = JSON.parseObject(new String(
							sendSyncPostBinary(con, headers, body, contentType), StandardCharsets.UTF_8));
					return new EventHandle() {
						public void run() {
							responseHandler.onSuccess(content);
						}
					};
				} catch (ConnectException ex) {
					return new EventHandle() {
						public void run() {
							responseHandler.onConnectedTimeout();
						}
					};
				} catch (TimeoutException ex) {
					return new EventHandle() {
						public void run() {
							responseHandler.onRequestTimeout();
						}
					};
				} catch (final HttpResponseError ex) {
					return new EventHandle() {
						public void run() {
							responseHandler.onFailed(ex.getStatusCode(), ex.getStatusText());
						}
					};
				} catch (final Throwable ex) {
					// Catches everything the earlier branches miss, so onPostExecute always
					// receives a non-null handle.
					return new EventHandle() {
						public void run() {
							responseHandler.onThrowable(ex);
						}
					};
				} finally {
					// Runs on the background thread after the handle is built, whatever the
					// outcome.
					if (con != null) {
						con.disconnect();
					}
				}
			}

			@Override
			protected void onPostExecute(EventHandle result) {
				result.run();
			}
		}.execute();
	}
}
