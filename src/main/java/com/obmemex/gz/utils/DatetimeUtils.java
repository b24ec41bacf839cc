package com.obmemex.gz.utils;

import java.util.Locale;

public class DatetimeUtils {

	/**
	 * Milliseconds as "mm:ss", or "H:mm:ss" from one hour on.
	 */
	public static String transMillisToTime(int ms) {
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
