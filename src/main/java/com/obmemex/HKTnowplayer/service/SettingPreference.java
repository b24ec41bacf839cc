/*
 * Reads and writes boolean flags in the "userPreference" shared-preferences file, opened in
 * private mode (0). The getter and the setter open the same file, so a flag written by
 * setPreference is what getPreferenceBoolean later returns. The constants here are key names for
 * those flags.
 */
package com.obmemex.HKTnowplayer.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.HKTnowplayer.utils.Log;

public class SettingPreference
{
	public static final String PROMPTED_TNC = "tncPreference";
	public static final String PROMPTED_VIDEO_QUALITY_WARNING = "videoQualityWarning";
	public static final String ALLOW_STREAM_IN_3G = "allowStreamIn3G";
	public static final String ACTIVATED_MSISDN = "activatedMsisdn";
	public static final String ACTIVATED_SIM_SN = "activatedSimSN";
	public static final String ACTIVATED_SIM_IMSI = "activatedSimImsi";
	public static final String ACTIVATED_OPERATOR = "activatedSimOperator";
	public static final String GENERATED_UID = "generateUID";
	
	/**
	 * Returns false when the key has never been written, so an unset flag cannot be told apart
	 * from one set to false.
	 */
	public boolean  getPreferenceBoolean(Context context, String preferences){
		SharedPreferences pref = context.getSharedPreferences("userPreference", 0);
		return pref.getBoolean(preferences, false);
	}
	
	public void setPreference(Context context, String preference, boolean bool) {
		Log.i("Preference", "set '" + preference + "' to '" + bool + "'");
		SharedPreferences.Editor editor = context.getSharedPreferences("userPreference", 0).edit();

		editor.putBoolean(preference, bool);
		// commit() writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}

}
