package com.obmemex.nmal.util.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends one HttpPost and hands the body (UTF-8) to the callback on the main thread. A null request
 * or a transport error gives onFailure. setCancelDelay arms a cancel after the timeout, which aborts
 * the request and reports a SocketTimeoutException; removeCancel disarms it.
 */
public class AsyncHttpPost extends AsyncHttpTask<HttpPost> {
	private static final int DEFAULT_TIMEOUT = 30 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable cancelRequest = new Runnable() {
		@Override
		public void run() {
			timedOut = true;
			cancel(true);
			if (request != null) {
				request.abort();
			}
		}
	};
	private int timeout = DEFAULT_TIMEOUT;
	private volatile HttpPost request;
	private volatile boolean timedOut;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setCancelDelay() {
		handler.postDelayed(cancelRequest, timeout);
	}

	public void removeCancel() {
		handler.removeCallbacks(cancelRequest);
	}

	@Override
	String fetch(HttpPost[] params) throws Exception {
		request = params.length > 0 ? params[0] : null;
		if (request == null) {
			throw new IOException("no request");
		}
		return execute(request, false);
	}

	@Override
	protected void onPostExecute(String response) {
		removeCancel();
		super.onPostExecute(response);
	}

	@Override
	protected void onCancelled(String response) {
		removeCancel();
		if (timedOut && callback != null) {
			callback.onFailure(new SocketTimeoutException("no answer within " + timeout + " ms"));
		}
	}

	/**
	 * Runs the request and returns the body as UTF-8 text; with failOnStatus an HTTP status of 400
	 * or more is an error.
	 */
	static String execute(HttpUriRequest request, boolean failOnStatus) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (failOnStatus && status >= 400) {
				throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
			}
			return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
