/*
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android.NewRelic, an analytics
 * service that cannot be had here). It keeps the events and metrics it is given in memory and logs
 * them; nothing is sent anywhere.
 */
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NewRelic {
	private static final String TAG = "NewRelic";
	private static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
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
		recorded.add(entry);
		Log.i(TAG, entry);
	}
}
