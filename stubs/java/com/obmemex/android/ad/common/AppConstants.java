/*
 * Stand-in for the ad SDK (the client of an ad service that cannot be had here): the app's slot settings, and the ad
 * request URLs made from them on the ad stand-in (https://ad.example/ad, with app name, slot id and language).
 */
package com.obmemex.android.ad.common;

import android.net.Uri;

public class AppConstants {
	static final String AD_SERVER = "https://ad.example/ad";

	private static String slotAppName;
	private static String splashAdSlotId;
	private static String bannerAdSlotId;

	/** The request URLs, each ending in "lang=": AppConfigInfo adds the language current at call time. */
	static String splashAdUrl;
	static String bannerAdUrl;

	public static void setSlotAppName(String name) {
		slotAppName = name;
	}

	public static void setSplashAdSlotId(String slotId) {
		splashAdSlotId = slotId;
	}

	public static void setBannerAdSlotId(String slotId) {
		bannerAdSlotId = slotId;
	}

	public static void initUrls() {
		splashAdUrl = slotUrl(splashAdSlotId);
		bannerAdUrl = slotUrl(bannerAdSlotId);
	}

	private static String slotUrl(String slotId) {
		return slotId == null ? null : AD_SERVER + "?app=" + Uri.encode(String.valueOf(slotAppName)) + "&slot=" + Uri.encode(slotId) + "&lang=";
	}
}
