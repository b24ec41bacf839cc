/*
 * Maps an endpoint name and a response code to an app error code, using one map keyed
 * "endpoint:code" that is filled from the two tables when the class loads.
 */
package com.obmemex.nmal.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeMapper {	
	public static final String B2B_ERROR = "B2B";
	public static final String NOWTV_STATIC_ERROR = "NTVS";
	private static final String GENERIC_ERROR = "GENERIC";
	
	private static final String[][] b2bErrorString = 
	{
		{"CONNECTION_ERROR", 		"B2B_10002"},
		{"ParseJSONFailed", 		"B2B_10006"},
		{"MISSING_INPUT",       	"B2B_10011"},
		{GENERIC_ERROR,       		"B2B_10010"},
	};
	
	private static final String[][] ntvsErrorString = 
	{
		{"CONNECTION_ERROR", 		"NTVS_10002"},
		{"ParseJSONFailed", 		"NTVS_10006"},
	};
	
	
	//Manage the mapping in one single map
	private static final Map<String, String> errorCodeMap = new HashMap<String, String>();
	
	static {
		// Keys look like "B2B:MISSING_INPUT"; a later duplicate key would overwrite the earlier
		// one.
		for(String[] s : b2bErrorString) {
			errorCodeMap.put(B2B_ERROR + ":" + s[0], s[1]);
		}
		
		for(String[] s : ntvsErrorString) {
			errorCodeMap.put(NOWTV_STATIC_ERROR + ":" + s[0], s[1]);
		}
	}

	public static String getErrorCode(String endPoint, String responseCode) {
		String retCode = errorCodeMap.get(endPoint + ":" + responseCode);
		// Unknown codes fall back to the endpoint's GENERIC entry: B2B with "TIMEOUT" gives
		// B2B_10010, but NTVS has none, so the result there is null.
		if(retCode == null) {
			retCode = errorCodeMap.get(endPoint + ":" + GENERIC_ERROR);
		}
		Log.d("ErrorCodeMapper", "getErrorCode from endPoint: " + endPoint + ", responseCode: " + responseCode + " -> " + retCode);
		return retCode;
	}
}
