/*
 * Holds the signed-in user's account state as one lazily created shared instance: login status,
 * ID, verification and binding flags, balance and identifiers. Most fields are plain values filled
 * in by callers such as the XML handler. The secure cookie is backed by the NowIdSSO store.
 * Setting it writes a new NowTVData record carrying the WebView user agent. Reading it reloads
 * from that store and wipes the cached values when the store has no data. clearAllValues also
 * stamps lastUpdateTime.
 */
package com.obmemex.nowid;

import android.content.Context;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.nowid.sso.NowIdSSO;
import com.obmemex.nmal.nowid.sso.NowTVData;

import java.util.Date;

public class NowIDLoginStatus {
	private static NowIDLoginStatus instance;
	/**
	 * Taken from Nmal.context once, when the instance is built; later changes to Nmal.context are
	 * not seen here.
	 */
	private Context context;

	/**
	 * Cached copy of the cookie, overwritten from the store on each getSecureCookie call.
	 */
	private String secureCookie;
	private String status;
	private String nowID;
	private boolean isEmailVerified;
	private boolean isLoggedIn;
	private boolean isBinded;
	private String fsa;
	private String netpassId;
	private String eyeDn;
	private String eyeId;
	private double nowDollar;
	private String nowDollarExpiryTime;
	private long giftCodeExpiryDate;
	private boolean isGiftCodeExpired;
	private boolean isCslBinded = false;
	private boolean isEyeBinded = false;
	private String msisdn;
	private Date lastUpdateTime;
	
	protected NowIDLoginStatus() {
		context = Nmal.context;
	}
	
	/**
	 * Synchronized so that threads calling at the same time before the first creation still share
	 * one instance.
	 */
	public static synchronized NowIDLoginStatus getInstance() {
		if (instance == null) {
			instance = new NowIDLoginStatus();
		}
		return instance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Reads the store on every call rather than relying on the cached field. If the store gives no
	 * data, the whole status is cleared, so the result is null and isLoggedIn becomes false.
	 */
	public String getSecureCookie() {
		NowTVData mData = NowIdSSO.Factory.getInstance(context).getData();
		if(mData != null){			
			secureCookie = mData.getSecureCookie();
		}else{
			clearAllValues();
		}
		
		return secureCookie;
	}

	public void setSecureCookie(String secureCookie) {
		
		// Each call builds a fresh NowTVData holding only the cookie and the user agent and hands
		// it to createData before caching the value locally.
		NowTVData mData = new NowTVData();
    	mData.setSecureCookie(secureCookie);
    	mData.setUserAgent(Nmal.getWebViewUserAgent());
    	NowIdSSO.Factory.getInstance(context).createData(mData);
    	
		this.secureCookie = secureCookie;
	}

	public String getNowID() {
		return nowID;
	}

	public void setNowID(String nowID) {
		this.nowID = nowID;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public void setLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public boolean isEmailVerified() {
		return isEmailVerified;
	}

	public void setEmailVerified(boolean isEmailVerified) {
		this.isEmailVerified = isEmailVerified;
	}

	public boolean isBinded() {
		return isBinded;
	}

	public void setBinded(boolean isBinded) {
		this.isBinded = isBinded;
	}

	public String getFsa() {
		return fsa;
	}

	public void setFsa(String fsa) {
		this.fsa = fsa;
	}

	public String getNetpassId() {
		return netpassId;
	}

	public void setNetpassId(String netpassId) {
		this.netpassId = netpassId;
	}

	public String getEyeDn() {
		return eyeDn;
	}

	public void setEyeDn(String eyeDn) {
		this.eyeDn = eyeDn;
	}

	public String getEyeId() {
		return eyeId;
	}

	public void setEyeId(String eyeId) {
		this.eyeId = eyeId;
	}

	public double getNowDollar() {
		return nowDollar;
	}

	public void setNowDollar(double nowDollar) {
		this.nowDollar = nowDollar;
	}

	public String getNowDollarExpiryTime() {
		return nowDollarExpiryTime;
	}

	public void setNowDollarExpiryTime(String nowDollarExpiryTime) {
		this.nowDollarExpiryTime = nowDollarExpiryTime;
	}
	
	public long getGiftCodeExpiryDate() {
		return giftCodeExpiryDate;
	}

	public void setGiftCodeExpiryDate(long giftCodeExpiryDate){
		this.giftCodeExpiryDate = giftCodeExpiryDate;
	}

	public boolean isGiftCodeExpired() {
		return isGiftCodeExpired;
	}

	public void setGiftCodeExpired(boolean isGiftCodeExpired){
		this.isGiftCodeExpired = isGiftCodeExpired;
	}

	public boolean isCslBinded() {
		return isCslBinded;
	}

	public boolean isEyeBinded() {
		return isEyeBinded;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setCslBinded(boolean isCslBinded) {
		this.isCslBinded = isCslBinded;
	}

	public void setEyeBinded(boolean isEyeBinded) {
		this.isEyeBinded = isEyeBinded;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	
	/**
	 * Resets the login fields but leaves eyeDn, eyeId, giftCodeExpiryDate and isGiftCodeExpired as
	 * they were. lastUpdateTime is set to now, so it also marks the last clear.
	 */
	public void clearAllValues() {
		secureCookie = null;
		status = null;
		nowID = null;
		isEmailVerified = false;
		isLoggedIn = false;
		isBinded = false;
		fsa = null;
		netpassId = null;
		nowDollar = 0;
		nowDollarExpiryTime  = null;
		isCslBinded = false;
		isEyeBinded = false;
		msisdn = null;
		updateLastUpdateTime();
	}
	
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	/**
	 * Only clearAllValues calls this here; other setters do not move the timestamp.
	 */
	public void updateLastUpdateTime() {
		lastUpdateTime = new Date();
	}
	
	/**
	 * Builds a text listing of the main fields. eyeDn, eyeId, the CSL and eye binding flags,
	 * msisdn and lastUpdateTime are left out. It prints the cached secureCookie without reloading
	 * it from the store.
	 */
	public String dump() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("+++ NowIDLoginStatus dump:");
		sb.append("\nsecureCookie   : ");
		sb.append(secureCookie);
		sb.append("\nstatus         : ");
		sb.append(status);
		sb.append("\nnowID          : ");
		sb.append(nowID);
		sb.append("\nisLoggedIn     : ");
		sb.append(isLoggedIn);
		sb.append("\nisEmailVerified: ");
		sb.append(isEmailVerified);
		sb.append("\nisBinded       : ");
		sb.append(isBinded);
		sb.append("\nfsa       : ");
		sb.append(fsa);
		sb.append("\nnetpassId       : ");
		sb.append(netpassId);
		sb.append("\nnowDollar       : ");
		sb.append(nowDollar);
		sb.append("\nnowDollarExpiryTime       : ");
		sb.append(nowDollarExpiryTime);
		sb.append("\ngiftCodeExpiryDate       : ");
		sb.append(giftCodeExpiryDate);
		sb.append("\nisGiftCodeExpired       : ");
		sb.append(isGiftCodeExpired);
		sb.append("\n+++ NowIDLoginStatus dump end");
		
		return sb.toString();
	}
}
