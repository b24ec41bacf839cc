/*
 * Returns a string field, or null when the key is missing or holds JSON null.
 */
package com.obmemex.nmal.util;

import org.json.JSONObject;

public class JSONObjectUtils {

	public static String optString(JSONObject jsonObject, String key) {
		if (jsonObject.isNull(key))
			return null;
		else
			return jsonObject.optString(key, null);
	}
}
