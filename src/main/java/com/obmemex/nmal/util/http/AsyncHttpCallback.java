package com.obmemex.nmal.util.http;

/**
 * Result of an AsyncHttpGet or AsyncHttpPost, delivered on the main thread.
 */
public interface AsyncHttpCallback {
	public void onSuccess(String response);

	public void onFailure(Exception e);
}
