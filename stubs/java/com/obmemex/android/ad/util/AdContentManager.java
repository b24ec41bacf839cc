/*
 * Stand-in for the ad SDK (the client of an ad service that cannot be had here): fetches one ad from the ad service
 * (the ad stand-in). Call it off the main thread.
 */
package com.obmemex.android.ad.util;

import com.obmemex.android.ad.model.AdContent;
import com.obmemex.gz.utils.NetUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class AdContentManager {
	private static final String TAG = AdContentManager.class.getSimpleName();

	/**
	 * @return the slot's ad, or null when the slot has none or the service cannot be reached
	 */
	public static AdContent getAdContent(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Logger.i(TAG, "no ad: " + connection.getResponseCode() + " for " + url);
					return null;
				}
				JSONObject ad = new JSONObject(NetUtils.readInputStream(connection.getInputStream(), "UTF-8"));
				return new AdContent(ad.optString("image", null), ad.optString("destination", null),
						ad.optString("action", null), ad.optString("impression", null));
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Logger.w(TAG, "no ad from " + url + ": " + e);
			return null;
		}
	}
}
