package com.obmemex.gz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

	/**
	 * The body of a GET; throws when the server answers with an error status.
	 */
	public static InputStream getInputStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() >= 400) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		}
		return conn.getInputStream();
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static String readInputStream(InputStream in, String charset) throws IOException {
		return new String(readBytes(in), charset);
	}

	/**
	 * The body of a GET, null on any failure.
	 */
	public static byte[] getByteArray(String url) {
		try {
			return readBytes(getInputStream(url));
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Whether the active network is connected over mobile data.
	 */
	public static boolean isMobileNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
