/*
 * Wraps one named SharedPreferences file, opened when the helper is built, and gives typed getters
 * and setters over it. Each putValue and remove opens an editor, applies a single change and
 * commits it before returning. Each getter reads with a caller default and logs the key and the
 * value found. getDefault keeps one static helper over a fixed file name, and the one-argument
 * getters fall back to null, false or 0.
 */
package com.obmemex.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The Class PreferenceHelper.
 */
public class PreferenceHelper
{
	/** The Constant TAG. */
	private static final String TAG=PreferenceHelper.class.getName();
	
	/** The default preference. */
	private static  PreferenceHelper defaultPreference;
	
	/**
	 * Gets the default.
	 *
	 * @param c the context
	 * @return the default
	 */
	public static PreferenceHelper getDefault(Context c) {
		// The shared helper is built on the first call with that call's context; later calls
		// ignore their context and return the same helper.
		if (defaultPreference == null)
			defaultPreference = new PreferenceHelper(c,
					"__defaultPreference__");
		return defaultPreference;

	}
	
	private SharedPreferences preference;
	public PreferenceHelper(Context c, String name) {
		// Private mode keeps the file to this application.
		this(c, name, Context.MODE_PRIVATE);
	}
	
	public PreferenceHelper(Context c, String name, int mode) {
		// Helpers built with the same name share one file, so a value put through one is seen by
		// the others.
		preference = c.getSharedPreferences(name, mode);
	}

	public boolean contains(String key) {
		return preference.contains(key);
	}

	public void remove(String key) {
		SharedPreferences.Editor editor = preference.edit();
        editor.remove(key);
        // commit writes the change synchronously, so the removal is stored once this method
        // returns.
        editor.commit();
	}
	
	public void putValue(String key, boolean value) {
		Log.d(TAG,"set=>"+key+"="+value);
		SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, value);
        editor.commit();
	}
	
	public void putValue(String key, String value) {
		Log.d(TAG,"set=>"+key+"="+value);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
	}

	public void putValue(String key, int value) {
		Log.d(TAG,"set=>"+key+"="+value);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        editor.commit();
	}
	
	public void putValue(String key, float value) {
		Log.d(TAG,"set=>"+key+"="+value);
        SharedPreferences.Editor editor = preference.edit();
        editor.putFloat(key, value);
        editor.commit();
	}
	
	public void putValue(String key, long value) {
		Log.d(TAG,"set=>"+key+"="+value);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(key, value);
        editor.commit();
	}
	
	public String getString(String key, String defaultValue) {
		// The preference is read twice, once for the log line and once for the return value.
		Log.d(TAG,"get=>"+key+"="+preference.getString(key, defaultValue));
		return preference.getString(key, defaultValue);
	}
	public boolean getBoolean(String key, boolean defaultValue) {
		Log.d(TAG,"get=>"+key+"="+preference.getBoolean(key, defaultValue));
		return preference.getBoolean(key, defaultValue);
	}
	
	public int getInt(String key, int defaultValue) {
		Log.d(TAG,"get=>"+key+"="+preference.getInt(key, defaultValue));
		return preference.getInt(key, defaultValue);
	}
	
	public float getFloat(String key, float defaultValue) {
		Log.d(TAG,"get=>"+key+"="+preference.getFloat(key, defaultValue));
		return preference.getFloat(key, defaultValue);
	}
	
	public long getLong(String key, long defaultValue) {
		Log.d(TAG,"get=>"+key+"="+preference.getLong(key, defaultValue));
		return preference.getLong(key, defaultValue);
	}
	
	public String getString(String key) {
		// A missing key gives null here.
		return getString(key, null);
	}
	
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public float getFloat(String key) {
		// The int literal 0 widens to 0.0f.
		return getFloat(key, 0);
	}
	
	public long getLong(String key) {
		return getLong(key, 0);
	}
}
