/*
 * Parses a mobile-identity response: when responseCode is SUCCESS it decrypts the Content field
 * with the secret and iv given at construction, then reads nonce, msisdn and operator from the
 * decrypted JSON into the getters. A null or empty response returns true with all three fields set
 * to empty strings, while malformed JSON returns false. Fields keep whatever an earlier call set
 * unless this call overwrites them.
 */
package com.obmemex.nmal.net;

import android.util.Log;

import com.obmemex.nmal.util.SecurityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMobileIdResponseHandler implements ResponseHandler{
	
	private static final String TAG = "GetMobileIdResponseHandler";
	private static final String RESPONSE_PARAM_CONTENT = "Content";
	private static final String RESPONSE_PARAM_NONCE = "nonce";
	private static final String RESPONSE_PARAM_MSISDN = "msisdn";
	private static final String RESPONSE_PARAM_OPERATOR = "operator";

	private String encryptedContent = null;
	private String nonce;
	private String mobileId = "";
	private String operator;
	private String responseCode;
	private String secret;
	private String iv;
	
	public GetMobileIdResponseHandler(String secret, String iv){
		this.secret = secret;
		this.iv = iv;
	}
	
	public String getResponseCode() {
		return responseCode;
	}
	
	public String getNonce() {
		return nonce;
	}
	
	public String getMobileId() {
		return mobileId;
	}
	
	public String getOperator() {
		return operator;
	}
	
	@Override
	public boolean parseResponse(String responseString) {
		
		Log.v(TAG, "parseResponse");

		if (responseString != null && !"".equals(responseString))
		{
			JSONObject json;

			try {
				json = new JSONObject(responseString);
				responseCode = json.getString("responseCode");

				// Any other code, including a failure code, still returns true without touching
				// the fields, so callers must check getResponseCode.
				if("SUCCESS".equalsIgnoreCase(responseCode)){
					encryptedContent = json.optString(RESPONSE_PARAM_CONTENT);
					Log.d(TAG, encryptedContent);

					// optString yields an empty string when Content is absent, so a success
					// without content clears all three fields.
					if (encryptedContent == null || "".equals(encryptedContent)) {
						Log.d(TAG, "No Response.");
						nonce = "";
						mobileId = "";
						operator = "";
					} else {

						Log.v(TAG, "encryptedContent");

						String jsonString = SecurityUtils.getDecryptedString(secret, encryptedContent, iv);

						Log.d(TAG, jsonString);

						// If decryption yields nothing, the three fields keep their previous
						// values; mobileId starts as an empty string and the others as null.
						if (jsonString != null && !"".equals(jsonString)) {
							JSONObject contentJson = new JSONObject(jsonString);
							nonce = contentJson.optString(RESPONSE_PARAM_NONCE);
							mobileId = contentJson.optString(RESPONSE_PARAM_MSISDN);
							operator = contentJson.optString(RESPONSE_PARAM_OPERATOR);
						}
						Log.d("parseResponse", "nonce: " + nonce + " mobileId: " + mobileId + " operator: " + operator);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

		} else {
			nonce = "";
			mobileId = "";
			operator = "";
		}

		return true;
	}

}
