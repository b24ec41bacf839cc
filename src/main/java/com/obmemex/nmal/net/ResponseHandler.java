/*
 * Defines the contract for turning a raw server response string into parsed state: an
 * implementer's parseResponse is called with the body, and getResponseCode then reads what it
 * stored. The constants are the JSON key names the implementers look up, so a key renamed on the
 * server only needs changing here.
 */
package com.obmemex.nmal.net;

public interface ResponseHandler {
	// response param name
	public static final String RESPONSE_PARAM_RESPONSE_CODE = "responseCode";
	
	public static final String RESPONSE_PARAM_REFRESH_TIME = "refreshTime";
	public static final String RESPONSE_PARAM_APP_VERSION 	= "appVersion";
	
	public static final String RESPONSE_PARAM_NOW_DOLLAR 				= "nowDollar";
	public static final String RESPONSE_PARAM_IS_BINDED 				= "isBinded";
	public static final String RESPONSE_PARAM_IS_EYE_BINDED 			= "isEyeBinded";
	public static final String RESPONSE_PARAM_IS_CSL_BINDED 			= "isCslBinded";
	public static final String RESPONSE_PARAM_MSISDN					= "msisdn";
	public static final String RESPONSE_PARAM_IS_ACTIVATED 				= "isActivated";
	public static final String RESPONSE_PARAM_LOGIN_ID 					= "loginid";
	public static final String RESPONSE_PARAM_IS_LOGIN 					= "isLogin";
	public static final String RESPONSE_PARAM_NETPASS_ID 				= "npid";
	public static final String RESPONSE_PARAM_EYE_DN 					= "eyeDn";
	public static final String RESPONSE_PARAM_FSA 						= "fsa";
	public static final String RESPONSE_PARAM_GIFTCODE_EXPIRY_DATE 		= "giftCodeExpiryDate";
	public static final String RESPONSE_PARAM_IS_GIFTCODE_EXPIRED 		= "isGiftCodeExpired";
	public static final String RESPONSE_PARAM_NOWID_VERSION				= "nowIdVersion";
	public static final String RESPONSE_PARAM_EYE_ID 					= "eyeId";
	public static final String RESPONSE_PARAM_NOW_SESSION_ID 			= "NOWSESSIONID";
	public static final String RESPONSE_PARAM_ASSET_LIST 				= "assetList";
	public static final String RESPONSE_PARAM_NOW_DOLLAR_EXPIRY_TIME 	= "nowDollarExpiryTime";
	public static final String RESPONSE_PARAM_SERVICE_NAME  			= "serviceName";

	/**
	 * Returns true when the response was parsed and false otherwise; in
	 * UpdateSessionResponseHandler, false means a JSON error such as malformed text or a missing
	 * required key.
	 */
	public boolean parseResponse(String response);
	/**
	 * Gives the value read from the responseCode key by the last parseResponse call; in
	 * UpdateSessionResponseHandler it stays null until a parse reads that key.
	 */
	public String getResponseCode();
}
