/*
 * Holds the secure cookie and user agent pair that the storage classes save and load, with a text
 * form that joins the two with "||".
 */
package com.obmemex.nmal.nowid.sso;

public class NowTVData {
	
	private String secureCookie;
	private String userAgent;
	
	public String getSecureCookie() {
		return secureCookie;
	}
	
	public void setSecureCookie(String secureCookie) {
		this.secureCookie = secureCookie;
	}
	
	public String getUserAgent() {
		return userAgent;
	}
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	/*
	 * Encode NowTVData to the string data format
	 * 		NowTVData formatted in
	 * 			<SECURE_COOKIE_VALUE>||<USER_AGENT>
	 */
	public String marshal() {
		// A null field is written as the text "null"; for example, cookie "abc" with no agent
		// gives "abc||null".
		StringBuilder sb = new StringBuilder();
		sb.append(getSecureCookie());
		sb.append("||");
		sb.append(getUserAgent());
		return sb.toString();
	}
	
	/*
	 * Decode the string data to NowTVData format
	 */
	public void unmarshal(String plainText) {
		int s = plainText.indexOf("||");
		// Requires a non-empty cookie before the separator, so text without "||", or starting with
		// it, leaves both fields unchanged. For example, "abc||UA" gives cookie "abc" and agent
		// "UA".
		if (s > 0) {
			this.setSecureCookie(plainText.substring(0, s));
			this.setUserAgent(plainText.substring(s+2, plainText.length()));
		}
	}
}
