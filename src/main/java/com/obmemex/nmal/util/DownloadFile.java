/*
 * Fetches the text body of one URL on a background thread via AsyncTask, decodes it as UTF-8 and
 * hands the whole string, or null on any failure, to the task's result callbacks. A subclass may
 * call enableTimeout before execute, so that getHttpParameters, which reads the flag inside
 * doInBackground, applies 60-second connect and read limits instead of none.
 */
package com.obmemex.nmal.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class DownloadFile extends AsyncTask<String, Void, String> {
	/**
	 * Read once, when doInBackground builds its client.
	 */
	private boolean timeoutEnabled = false;

	protected void enableTimeout() {
		this.timeoutEnabled = true;
	}
	
	protected boolean isTimeoutEnabled() {
		return timeoutEnabled;
	}
	
	private HttpParams getHttpParameters() {
		// Zero, the default, means HttpClient waits without limit for both the connection and each
		// read.
		int timeoutInMillis = 0;
		if (isTimeoutEnabled()) {
			timeoutInMillis = 60000; // 60 secs
		}
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutInMillis);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutInMillis);
		return httpParameters;
	}

	@Override
	protected String doInBackground(String... params) {
		DefaultHttpClient client = new DefaultHttpClient(getHttpParameters());
		HttpGet httpGet = new HttpGet(params[0]);
		InputStream content = null;
		BufferedReader reader = null;
		StringBuilder buffer = null;
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			
			HttpEntity httpEntity = httpResponse.getEntity();
			long length = httpEntity.getContentLength();
			// Content length is -1 when the server sends none, so the buffer then starts at 128
			// chars; it grows as needed either way.
			buffer = new StringBuilder((int) ((length > 0) ? length : 128));
			content = httpEntity.getContent();
			reader = new BufferedReader(new InputStreamReader(content, HTTP.UTF_8), 1024);

			int read;
			char[] chunk = new char[1024];
			// read returns -1 at end of stream, which ends the loop; each pass appends only the
			// chars actually read.
			while ((read = reader.read(chunk)) > 0) {
				buffer.append(chunk, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
			buffer = null; // a failed or cut-off download gives null, not its partial text
		} finally {
			close(content);
			close(reader);
		}

		return (buffer != null) ? buffer.toString() : null;
	}
	
	private void close(InputStream content) {
		if (content != null) {
			try {
				content.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
	
	private void close(BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
