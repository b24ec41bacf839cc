package com.obmemex.nmal.util.http;

import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Sends a GET to the item's URL with its contents as URL-encoded query parameters and its headers.
 * The body goes to the callback (if any) on the main thread; a transport error or an HTTP status of
 * 400 or more gives onFailure.
 */
public class AsyncHttpGet extends AsyncTask<HttpRequestItem, Void, String> {
	private AsyncHttpCallback callback;
	private Exception error;

	public void setCallback(AsyncHttpCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(HttpRequestItem... items) {
		try {
			HttpRequestItem item = items[0];
			String url = item.getUrl();
			if (!item.getContents().isEmpty()) {
				url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(item.getContents(), "UTF-8");
			}
			HttpGet get = new HttpGet(url);
			for (NameValuePair header : item.getHttpHeaderList()) {
				get.setHeader(header.getName(), header.getValue());
			}
			return AsyncHttpPost.execute(get, true);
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
