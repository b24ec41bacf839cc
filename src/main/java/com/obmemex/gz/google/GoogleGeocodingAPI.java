package com.obmemex.gz.google;

import android.util.Log;

import com.obmemex.gz.utils.NetUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Reverse geocoding: converts geographic coordinates into an address
 * using the Google Geocoding API.
 */
public final class GoogleGeocodingAPI {

	private static final String API_LATLNG_JSON_URL = "https://maps.google.com/maps/api/geocode/json?latlng=%s&sensor=%s&language=%s";

	public static final String LANGUAGE_ZH_CN = "zh-CN";
	public static final String LANGUAGE_ZH_TW = "zh-TW";
	public static final String LANGUAGE_EN = "en";

	private static final String TAG = "GoogleGeocodingAPI";

	private GoogleGeocodingAPI() {
	}
	
	/**
	 * Get the default on the basis of the current user environment of the locale. Also supports the specific locale of the current service.
	 * 
	 * @return The locale of the currently supported.
	 */
	public static Locale getDefaultSupportLocale() {
		// Matching uses exact toString() forms such as "zh_HK". A locale carrying a script, for
		// example "zh_CN_#Hans", matches neither Chinese case and falls back to English.
		String localeString = Locale.getDefault().toString();
		Log.i(TAG, "Locale is " + localeString);
		Locale locale = Locale.ENGLISH;
		if (localeString.equals("zh_CN")) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if (localeString.equals("zh_TW") || localeString.equals("zh_HK")) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else if (localeString.contains("en")) {
			locale = Locale.ENGLISH;
		} else {
			locale = Locale.ENGLISH; // others -> English
		}
		return locale;
	}

	/**
	 * Language convention:
	 * zh-CN : Simplified Chinese
	 * zh-TW : Traditional Chinese
	 * en : English
	 * 
	 * @param locale The locale of the currently supported.
	 * @return
	 */
	public static String getLanguageFromLocale(Locale locale) {
		// Mirrors getDefaultSupportLocale, so each locale it returns maps to a request code.
		// SIMPLIFIED_CHINESE gives "zh_CN" → "zh-CN", TRADITIONAL_CHINESE gives "zh_TW" → "zh-TW".
		String localeString = locale.toString();
		String language = LANGUAGE_EN;
		if (localeString.equals("zh_CN")) {
			language = LANGUAGE_ZH_CN;
		} else if (localeString.equals("zh_TW") || localeString.equals("zh_HK")) {
			language = LANGUAGE_ZH_TW;
		} else if (localeString.contains("en")) {
			language = LANGUAGE_EN;
		} else {
			language = LANGUAGE_EN; // others -> English
		}
		return language;
	}

	/**
	 * @param latitude
	 * @param longitude
	 * @param sensor
	 *            Indicates whether or not the geocoding request comes from a
	 *            device with a location sensor. Must be a boolean value either
	 *            true or false.
	 * 
	 * @return GoogleLocation, NULL if failure.
	 * @throws Exception
	 *             IO or JSON parsing exception occurs
	 */
	public static GoogleLocation getGoogleLocation(double latitude,
	        double longitude, boolean sensor, String language) throws Exception {
		// Both bounds are inclusive, so exactly ±90 and ±180 are accepted.
		if (latitude < -90 || latitude > 90) {
			throw new IllegalArgumentException("latitude == " + latitude);
		}
		if (longitude < -180 || longitude > 180) {
			throw new IllegalArgumentException("longitude == " + longitude);
		}

		// Double.toString is locale-independent. 22.3 and 114.2 give "22.3,114.2", so the URL ends
		// "latlng=22.3,114.2&sensor=true&language=zh-TW".
		String latlng = latitude + "," + longitude;
		String urlStr = String.format(API_LATLNG_JSON_URL, latlng,
		        Boolean.valueOf(sensor), language);
		Log.d(TAG, "getURL : " + urlStr);

		// A null result here makes this method return null instead of throwing.
		byte[] ba = NetUtils.getByteArray(urlStr);

		if (ba != null) {
			// The response body is decoded as UTF-8 before parsing.
			String jsonStr = new String(ba, "utf-8");
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Both the formatted_address and types components may be
			// missing from the result.
			return new GoogleLocation(jsonObj);
		}

		return null;
	}

}
