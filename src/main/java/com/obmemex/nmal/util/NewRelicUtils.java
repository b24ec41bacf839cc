/*
 * Starts the New Relic agent with a token, then records error strings as SystemError events and
 * metrics; recordEvent does nothing unless startNewRelic was given a non-null token.
 */
package com.obmemex.nmal.util;

import android.content.Context;

import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;

public class NewRelicUtils {
	private static String applicationToken;
	private static final String ERROR_VALUE = "ErrorValue";
	private static final String SYSTEM_ERROR = "SystemError";
	
	public static void startNewRelic(Context mContext, String token){
		applicationToken = token;
		if(applicationToken != null){
			NewRelic.withApplicationToken(applicationToken)
			.start(mContext);
		}							
	}
	
	public static void recordEvent(String error){
		if(applicationToken != null){
			Map<String, Object> attributes = new HashMap<String, Object>();
			// A null error is reported as "unknown exception" in both the attribute and the metric
			// name.
			attributes.put(ERROR_VALUE, error==null?"unknown exception":error);	
			NewRelic.recordEvent(SYSTEM_ERROR, attributes);
			NewRelic.recordMetric(error==null?"unknown exception":error, SYSTEM_ERROR);
		}
	}
}
