package com.obmemex.nmal.util;

import android.content.Context;

import java.util.UUID;

/**
 * Static access to the app's "userPreference" file (the file SettingPreference, the SSO store and
 * NowIDVersionStatus use). init must run first; Nmal.init calls it.
 */
public class PreferenceHelper {
	private static final String PREFERENCE_NAME = "userPreference";
	private static final String KEY_GENERATE_UID = "generateUID";

	private static com.obmemex.android.storage.PreferenceHelper preference;

	public static void init(Context context) {
		preference = new com.obmemex.android.storage.PreferenceHelper(context, PREFERENCE_NAME);
	}

	/**
	 * @return the stored value, or null when unset
	 */
	public static String getPreferenceString(String key) {
		return preference.getString(key);
	}

	public static boolean getPreferenceBoolean(String key) {
		return preference.getBoolean(key);
	}

	/**
	 * A per-install id, made on first use and kept.
	 */
	public static synchronized String getGenerateUID() {
		String uid = preference.getString(KEY_GENERATE_UID);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			preference.putValue(KEY_GENERATE_UID, uid);
		}
		return uid;
	}
}
