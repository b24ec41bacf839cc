package com.obmemex.gz.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads optional members of a JSONObject: an absent or null member gives null.
 */
public class JsonUtils {

	public static JSONArray getJSONArray(JSONObject json, String name) throws JSONException {
		return json.isNull(name) ? null : json.getJSONArray(name);
	}

	public static String getString(JSONObject json, String name) throws JSONException {
		return json.isNull(name) ? null : json.getString(name);
	}
}
