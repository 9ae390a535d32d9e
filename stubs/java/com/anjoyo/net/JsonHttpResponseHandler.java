/*
 * Stand-in for the com.anjoyo.net HTTP library (not on a package registry): a handler for JSON
 * answers, which arrive as text in onSuccess(String).
 */
package com.anjoyo.net;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {
}
