/*
 * Parses a session-refresh JSON reply and copies it into the shared NowIDLoginStatus singleton and
 * the static NowIDVersionStatus. When isLogin is true, the session cookie, identity, binding
 * flags, balance and expiry date are stored and the last-update time is stamped. Otherwise only
 * the version is stored and the login values are cleared. The response code is kept on the handler
 * so getResponseCode can return it afterwards.
 */
package com.obmemex.nmal.net;

import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.NowIDVersionStatus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSessionResponseHandler implements ResponseHandler {
	private String  responseCode;
	
	@Override
	public String getResponseCode() {
		return responseCode;
	}
	
	@Override
	public boolean parseResponse(String response){
		NowIDLoginStatus nowIDLoginStatus = NowIDLoginStatus.getInstance();
		
		try {
			JSONObject json =  new JSONObject(response);
			
			// Read first and required: if responseCode is absent, getString throws, the login
			// status is left untouched and parseResponse returns false.
			responseCode = json.getString(RESPONSE_PARAM_RESPONSE_CODE);

			// A missing or non-boolean isLogin counts as logged out and takes the branch that
			// clears the stored login values.
			if(json.optBoolean(RESPONSE_PARAM_IS_LOGIN, false)){
				// In this branch NOWSESSIONID, loginid, isActivated and isBinded are required. If
				// one is missing, the setters already called stay applied, so the login status can
				// be partly updated when false is returned.
				String nowSessionId = json.getString(RESPONSE_PARAM_NOW_SESSION_ID);
				nowIDLoginStatus.setSecureCookie(nowSessionId);
				nowIDLoginStatus.setNowID(json.getString(RESPONSE_PARAM_LOGIN_ID));
				nowIDLoginStatus.setStatus("SUCCESS");
				nowIDLoginStatus.setEmailVerified(json.getBoolean(RESPONSE_PARAM_IS_ACTIVATED));
				nowIDLoginStatus.setBinded(json.getBoolean(RESPONSE_PARAM_IS_BINDED));
				nowIDLoginStatus.setFsa(json.optString(RESPONSE_PARAM_FSA,""));
				nowIDLoginStatus.setNetpassId(json.optString(RESPONSE_PARAM_NETPASS_ID,""));
				nowIDLoginStatus.setLoggedIn(json.getBoolean(RESPONSE_PARAM_IS_LOGIN));
				nowIDLoginStatus.setNowDollar(json.optDouble(RESPONSE_PARAM_NOW_DOLLAR,0.0));
				nowIDLoginStatus.setGiftCodeExpiryDate(json.optLong(RESPONSE_PARAM_GIFTCODE_EXPIRY_DATE));
				nowIDLoginStatus.setGiftCodeExpired(json.optBoolean(RESPONSE_PARAM_IS_GIFTCODE_EXPIRED));
				NowIDVersionStatus.setNowIdVersion(json.optString(RESPONSE_PARAM_NOWID_VERSION));
				nowIDLoginStatus.setCslBinded(json.optBoolean(RESPONSE_PARAM_IS_CSL_BINDED, false));
				nowIDLoginStatus.setEyeBinded(json.optBoolean(RESPONSE_PARAM_IS_EYE_BINDED, false));
				nowIDLoginStatus.setMsisdn(json.optString(RESPONSE_PARAM_MSISDN,null));
				nowIDLoginStatus.setEyeDn(json.optString(RESPONSE_PARAM_EYE_DN,""));
				nowIDLoginStatus.setEyeId(json.optString(RESPONSE_PARAM_EYE_ID,""));
				
				// The expiry is epoch milliseconds. A missing, zero or negative value is shown as
				// "-", so 0 gives "-", while a positive value is formatted as day/month/year in
				// the device's default time zone.
				if (json.optLong(RESPONSE_PARAM_NOW_DOLLAR_EXPIRY_TIME) > 0) {
					Date expiryTimeDate = new Date(json.optLong(RESPONSE_PARAM_NOW_DOLLAR_EXPIRY_TIME));
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					nowIDLoginStatus.setNowDollarExpiryTime(sdf.format(expiryTimeDate));
				} else {
					nowIDLoginStatus.setNowDollarExpiryTime("-");
				}
				
				// Stamped only after a logged-in reply has been fully copied.
				nowIDLoginStatus.updateLastUpdateTime();
			} else {
				NowIDVersionStatus.setNowIdVersion(json.optString(RESPONSE_PARAM_NOWID_VERSION));
				nowIDLoginStatus.clearAllValues();
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
