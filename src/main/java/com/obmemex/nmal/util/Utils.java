package com.obmemex.nmal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	private static final Pattern SESSION_PARAM = Pattern.compile("[?&][^=&]*session[^=&]*=([^&#]*)", Pattern.CASE_INSENSITIVE);

	/**
	 * The deviceType sent with playback requests.
	 */
	public static String getDeviceType() {
		return "WEB_ANDROID";
	}

	/**
	 * @return 0 on mobile data, 1 on any other network, -1 with no network
	 */
	public static int checkNetworkConnectivity(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
	}

	/**
	 * The active network's type name ("WIFI", "MOBILE", …), or "NONE".
	 */
	public static String getNetworkConectivity(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * The value of the first query parameter whose name holds "session" (e.g. "?sessionid=abc" gives
	 * "abc"), or null.
	 */
	public static String extractSessionFromStreamingUrl(String url) {
		Matcher m = SESSION_PARAM.matcher(url == null ? "" : url);
		return m.find() ? m.group(1) : null;
	}

	public static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
