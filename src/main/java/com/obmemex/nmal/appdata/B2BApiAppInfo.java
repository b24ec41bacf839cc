package com.obmemex.nmal.appdata;

/**
 * Config values for the B2B API services; they share the app's config.
 */
public class B2BApiAppInfo {
	public static String getRegion() {
		return AppInfo.getRegion();
	}
}
