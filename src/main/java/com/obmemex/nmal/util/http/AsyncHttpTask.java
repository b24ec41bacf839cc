package com.obmemex.nmal.util.http;

import android.os.AsyncTask;

/**
 * What AsyncHttpGet and AsyncHttpPost share: the request runs in the background, and its body goes
 * to the callback (if any) on the main thread; an exception thrown by the request gives onFailure.
 */
abstract class AsyncHttpTask<P> extends AsyncTask<P, Void, String> {
	AsyncHttpCallback callback;
	private Exception error;

	public void setCallback(AsyncHttpCallback callback) {
		this.callback = callback;
	}

	/**
	 * The body of the request the task's parameters make.
	 */
	abstract String fetch(P[] params) throws Exception;

	@Override
	@SuppressWarnings("unchecked")
	protected String doInBackground(P... params) {
		try {
			return fetch(params);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		if (callback != null) {
			if (response != null) {
				callback.onSuccess(response);
			} else {
				callback.onFailure(error);
			}
		}
	}
}
