/*
 * Stand-in for the ad SDK (the client of an ad service that cannot be had here): reports an ad's impression to the ad
 * service, and opens an ad's destination.
 */
package com.obmemex.android.ad.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.obmemex.android.ad.model.AdContent;

import java.net.HttpURLConnection;
import java.net.URL;

public class AdActionUtil {
	private static final String TAG = AdActionUtil.class.getSimpleName();

	/** Hits the ad's impression URL in the background. */
	public static void performImpressionTag(final AdContent adContent) {
		if (adContent == null || adContent.getImpression() == null) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(adContent.getImpression()).openConnection();
					Logger.d(TAG, "impression " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Logger.w(TAG, "impression not sent: " + e);
				}
			}
		});
	}

	public static boolean click(Context context, AdContent adContent) {
		return adContent != null && click(context, adContent.getDestination());
	}

	/**
	 * Opens the URL in the app that views it.
	 * @return false when there is no URL or no app to open it
	 */
	public static boolean click(Context context, String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.w(TAG, "nothing opens " + url);
			return false;
		}
	}
}
