package com.obmemex.common.notification.configuration;

/**
 * Build-time settings of the push library: debug logging and the push server of each
 * environment.
 */
public class AppSettings {

	public static boolean IS_DEBUG = false;

	public enum Environment {
		PRODUCTION("https://push.example");

		private final String pushServer;

		Environment(String pushServer) {
			this.pushServer = pushServer;
		}
	}

	public static Environment getEnvironment() {
		return Environment.PRODUCTION;
	}

	/**
	 * The push server's base URL, without a trailing slash.
	 */
	public static String getPushServerFor(Environment environment) {
		return environment.pushServer;
	}
}
