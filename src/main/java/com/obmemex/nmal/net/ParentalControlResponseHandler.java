/*
 * Parses a JSON response and stores its responseCode, which becomes an empty string when the key
 * is absent; only a malformed body makes parseResponse return false.
 */
package com.obmemex.nmal.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentalControlResponseHandler implements ResponseHandler {
    private String responseCode;

    @Override
    public String getResponseCode() {
        return responseCode;
    }
    @Override
    public boolean parseResponse(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            responseCode = json.optString("responseCode");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
