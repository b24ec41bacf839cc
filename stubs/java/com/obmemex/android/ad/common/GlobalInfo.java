/*
 * Stand-in for the ad SDK (the client of an ad service that cannot be had here): its debug flag.
 */
package com.obmemex.android.ad.common;

public class GlobalInfo {
	public static boolean PRINTDEBUG = false;

	public static void setDebug(boolean debug) {
		PRINTDEBUG = debug;
	}
}
