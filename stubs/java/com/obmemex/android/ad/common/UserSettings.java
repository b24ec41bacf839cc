/*
 * Stand-in for the ad SDK (the client of an ad service that cannot be had here): the language ads are asked in
 * ("TC" or "EN").
 */
package com.obmemex.android.ad.common;

public class UserSettings {
	static String language = "EN";

	public static void setLanguage(String lang) {
		language = lang;
	}
}
