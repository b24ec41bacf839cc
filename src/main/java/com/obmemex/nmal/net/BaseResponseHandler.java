/*
 * Parses a JSON response and keeps only its responseCode string, making a second, lenient attempt
 * when the first parse fails, for bodies whose quotes arrive as &quot; entities or whose key is
 * spelled respondCode.
 */
package com.obmemex.nmal.net;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseHandler implements ResponseHandler {

    private static final String TAG = "BaseResponseHandler";
    private String responseCode;

    @Override
    public String getResponseCode() {
        return responseCode;
    }

    @Override
    public boolean parseResponse(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            responseCode = json.getString("responseCode");

        } catch (JSONException e) {

            try {
                // Both substitutions apply anywhere in the text, values included; if the repaired
                // text still fails to parse, the method returns false.
                String modifiedResponseString = responseString.replace("&quot;", "\"").replace("respondCode", "responseCode");
                JSONObject json = new JSONObject(modifiedResponseString);
                responseCode = json.getString("responseCode");
                return true;
            }catch (Exception e2) {
                e2.printStackTrace();
            }

            return false;
        }
        return true;
    }

}
