/*
 * Stand-in for the ad SDK (the client of an ad service that cannot be had here): the ad request URL of each slot, in
 * the language UserSettings holds at call time; null (no ad) until AppConstants.initUrls has run.
 */
package com.obmemex.android.ad.common;

public class AppConfigInfo {

	public static String getAdSplashURL() {
		return withLanguage(AppConstants.splashAdUrl);
	}

	public static String getAdBannerURL() {
		return withLanguage(AppConstants.bannerAdUrl);
	}

	private static String withLanguage(String url) {
		return url == null ? null : url + UserSettings.language;
	}
}
