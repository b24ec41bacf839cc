/*
 * Keeps the login record in the app-private preference file "userPreference", under the keys
 * secureCookie and userAgent. It is the fallback the factory uses when external storage is not
 * writable, and its isAvailable always reports true.
 */
package com.obmemex.nmal.nowid.sso;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceSSOImpl implements NowIdSSO{

	private Context mContext;
	
	public SharedPreferenceSSOImpl(Context context) {
		mContext = context;
	}
	
	@Override
	public void setData(NowTVData data) {
		createData(data);		
	}

	@Override
	public NowTVData getData() {
		SharedPreferences sessionInfoPref = mContext.getSharedPreferences("userPreference", Context.MODE_PRIVATE);
		// The cookie decides whether a record exists: with no stored cookie, null is returned even
		// if a user agent is stored.
		String secureCookie = sessionInfoPref.getString("secureCookie", null);
		if (secureCookie != null) {
			NowTVData data = new NowTVData();
			data.setSecureCookie(secureCookie);
			data.setUserAgent(sessionInfoPref.getString("userAgent", null));
			return data;
		}
		return null;
	}

	@Override
	public boolean createData(NowTVData data) {
		SharedPreferences sessionInfoPref = mContext.getSharedPreferences("userPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sessionInfoPref.edit();
		editor.putString("secureCookie", data.getSecureCookie());
		editor.putString("userAgent", data.getUserAgent());
		// commit writes synchronously and its result is returned, so false means the values did
		// not reach storage.
		return editor.commit();		
	}

	@Override
	public void removeData() {
		SharedPreferences sessionInfoPref = mContext.getSharedPreferences("userPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sessionInfoPref.edit();
		editor.remove("secureCookie");
		editor.remove("userAgent");
		// The commit result is ignored, so a failed removal is not reported.
		editor.commit();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
