/*
 * Parses a geocoding response: its status text, and one GoogleLocationResult per results element
 * in array order.
 */
package com.obmemex.gz.google;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole geocoding response: its status and one GoogleLocationResult per result.
 */
public class GoogleLocation {
	private final String status;
	private final List<GoogleLocationResult> results = new ArrayList<GoogleLocationResult>();

	GoogleLocation(JSONObject response) throws JSONException {
		this.status = response.optString("status", null);
		JSONArray array = response.optJSONArray("results");
		// No results member leaves the list empty; a non-object element makes getJSONObject throw
		// and the whole parse fail.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				this.results.add(new GoogleLocationResult(array.getJSONObject(i)));
			}
		}
	}

	public String getStatus() {
		return this.status;
	}

	public List<GoogleLocationResult> getResults() {
		return this.results;
	}
}
