/*
 * Stand-in for the com.anjoyo.net HTTP library (not on a package registry): the answer's
 * callbacks, called on the main thread.
 */
package com.anjoyo.net;

public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}
}
