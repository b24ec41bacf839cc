/*
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android.NewRelic, an analytics
 * service that cannot be had here). It logs the events and metrics it is given; nothing is sent
 * anywhere.
 */
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class NewRelic {
	private static final String TAG = "NewRelic";
	private final String token;

	private NewRelic(String token) {
		this.token = token;
	}

	public static NewRelic withApplicationToken(String token) {
		return new NewRelic(token);
	}

	public void start(Context context) {
		record("start " + context.getPackageName() + " token " + token);
	}

	public static boolean recordEvent(String eventType, Map<String, Object> attributes) {
		record("event " + eventType + " " + attributes);
		return true;
	}

	public static void recordMetric(String name, String category) {
		record("metric " + category + "/" + name);
	}

	private static void record(String entry) {
		Log.i(TAG, entry);
	}
}
