/*
 * Keeps one version string in the private "userPreference" shared preferences under the
 * PREFERENCE_NOWIDVERSION key, reached through Nmal.context.
 */
package com.obmemex.nowid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.obmemex.nmal.Nmal;

public class NowIDVersionStatus {
	private static String PREFERENCE_NOWIDVERSION = "PREFERENCE_NOWIDVERSION";
	
	public static String getNowIdVersion(){
		String nowIdVersion = "";
		 SharedPreferences preference = Nmal.context.getSharedPreferences("userPreference", Context.MODE_PRIVATE);
		 // Returns "" when nothing has been saved yet.
		 nowIdVersion = preference.getString(PREFERENCE_NOWIDVERSION, "" );
		 Log.d("NowIDVersionStatus","NowIDVersionStatus set nowIdVersion = "+nowIdVersion);
		return nowIdVersion;
	}
	
	public static boolean setNowIdVersion(String newNowIdversion){
		 Log.d("NowIDVersionStatus","NowIDVersionStatus set nowIdVersion = "+newNowIdversion);
		 SharedPreferences preference = Nmal.context.getSharedPreferences("userPreference", Context.MODE_PRIVATE);
		 String oldNowIdversion = preference.getString(PREFERENCE_NOWIDVERSION, "" );
		 // Writes only a non-empty value that differs from the stored one. For example, saving "2"
		 // over "2" returns false without touching preferences. Otherwise the result is commit()'s
		 // synchronous success flag.
		 if(!newNowIdversion.equals("") && !oldNowIdversion.equals(newNowIdversion)){
			 Editor preEditor = preference.edit();
			 preEditor.putString(PREFERENCE_NOWIDVERSION, newNowIdversion);
			 return preEditor.commit();
		 }
		 return false;
	}
}
