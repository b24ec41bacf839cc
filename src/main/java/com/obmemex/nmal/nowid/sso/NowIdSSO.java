/*
 * Declares the storage contract for the saved login record and a factory that picks where it is
 * kept: external storage when its root is writable, otherwise the app's private shared
 * preferences. Callers get an implementation from Factory.getInstance and then call setData,
 * getData and removeData on it.
 */
package com.obmemex.nmal.nowid.sso;

import android.content.Context;
import android.util.Log;

public interface NowIdSSO {
	
	/**
	 * In both implementations shown, this delegates to createData and drops its boolean result.
	 */
	public void setData(NowTVData data);
	public NowTVData getData();
	public boolean createData(NowTVData data);
	public void removeData();
	public boolean isAvailable();
	
	public static class Factory {
		
		private static final String TAG = Factory.class.getSimpleName();
		
		public static NowIdSSO getInstance(Context context) {
			NowIdSSO nowIdSSO;
			
			nowIdSSO = new ExternalStorageSSOImpl(context);
			
			/*
			 * if ExternalStorageSSOImpl is not available, create 
			 * the data to shared preference implementation.
			 */
			
			if(!nowIdSSO.isAvailable())
				nowIdSSO = new SharedPreferenceSSOImpl(context);
			
			Log.d(TAG, "Factory returned " + nowIdSSO.getClass().getSimpleName());
			return nowIdSSO;
		}
		
	}
}
