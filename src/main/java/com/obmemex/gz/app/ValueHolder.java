/*
 * Keeps values of primitive, String and arbitrary object type in one static map, keyed by string
 * and shared by all callers in the process. The put methods box the value and replace whatever the
 * key held. Each typed get returns the caller's default (or 0, false or null) when nothing is
 * stored, and otherwise casts to the exact wrapper type. A stored value of another type is not
 * converted: the getter logs a warning through typeWarning and returns the default.
 */
package com.obmemex.gz.app;

import com.obmemex.HKTnowplayer.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class ValueHolder {

	private static final String LOG_TAG = "ValueHolder";
	/**
	 * Holds each key's most recent value as a boxed object; every put overwrites regardless of
	 * type, so the type of the last put decides which getter can read the key.
	 */
	private static final Map<String, Object> sMap = new HashMap<String, Object>();

	public static void putBoolean(String key, boolean value) {
		sMap.put(key, value);
	}
	public static void putByte(String key, byte value) {
		sMap.put(key, Byte.valueOf(value));
	}
	public static void putChar(String key, char value) {
		sMap.put(key, Character.valueOf(value));
	}
	public static void putShort(String key, short value) {
		sMap.put(key, Short.valueOf(value));
	}
	public static void putInt(String key, int value) {
		sMap.put(key, Integer.valueOf(value));
	}
	public static void putLong(String key, long value) {
		sMap.put(key, Long.valueOf(value));
	}
	public static void putFloat(String key, float value) {
		sMap.put(key, Float.valueOf(value));
	}
	public static void putDouble(String key, double value) {
		sMap.put(key, Double.valueOf(value));
	}
	public static void putString(String key, String value) {
		sMap.put(key, value);
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	/**
	 * Logs the mismatch and the cast exception as two warnings. v must be non-null because
	 * getClass is called on it; every caller reaches here only after its own null check.
	 */
	private static void typeWarning(String key, Object v, String className,
			Object defaultValue, ClassCastException e) {
		String actualType = v.getClass().getName();
		String defaultValueStr = String.valueOf(defaultValue);
		Log.w(LOG_TAG, "Key " + key + " expected " + className + " but value was a " + actualType + ".  The default value " + defaultValueStr + " was returned.");
		Log.w(LOG_TAG, "Attempt to cast generated internal exception:", e);
	}

	/**
	 * Used by the String getters, which log the text <null> in place of a default value.
	 */
	private static void typeWarning(String key, Object v, String className, ClassCastException e) {
		typeWarning(key, v, className, "<null>", e);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		Object v = sMap.get(key);
		// The null check must come before the cast: casting null succeeds, but the unboxing on
		// return would throw NullPointerException, which the catch does not handle. It covers
		// absent keys and keys stored as null through putObject or putString.
		if (v == null) {
			return defaultValue;
		}
		try {
			return (Boolean) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "Boolean", defaultValue, e);
			return defaultValue;
		}
	}

	public static byte getByte(String key) {
		return getByte(key, (byte) 0);
	}

	/**
	 * Returns a boxed Byte, unlike the other typed getters. getByte(key) unboxes it, and every
	 * path here returns a non-null value (the cast of a non-null v, or the autoboxed default), so
	 * that unboxing cannot fail.
	 */
	public static Byte getByte(String key, byte defaultValue) {
		Object v = sMap.get(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return (Byte) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "Byte", defaultValue, e);
			return defaultValue;
		}
	}

	public static char getChar(String key) {
		return getChar(key, (char) 0);
	}

	public static char getChar(String key, char defaultValue) {
		Object v = sMap.get(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return (Character) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "Character", defaultValue, e);
			return defaultValue;
		}
	}

	public static short getShort(String key) {
		return getShort(key, (short) 0);
	}

	public static short getShort(String key, short defaultValue) {
		Object v = sMap.get(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return (Short) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "Short", defaultValue, e);
			return defaultValue;
		}
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defaultValue) {
		Object v = sMap.get(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			// The cast needs the exact wrapper type: after putShort("n", (short) 5), getInt("n",
			// -1) fails the Integer cast, logs a warning and returns -1 rather than widening to 5.
			return (Integer) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "Integer", defaultValue, e);
			return defaultValue;
		}
	}

	public static long getLong(String key) {
		return getLong(key, 0L);
	}

	public static long getLong(String key, long defaultValue) {
		Object v = sMap.get(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return (Long) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "Long", defaultValue, e);
			return defaultValue;
		}
	}

	public static float getFloat(String key) {
		return getFloat(key, 0.0f);
	}

	public static float getFloat(String key, float defaultValue) {
		Object v = sMap.get(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return (Float) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "Float", defaultValue, e);
			return defaultValue;
		}
	}

	public static double getDouble(String key) {
		return getDouble(key, 0.0);
	}

	public static double getDouble(String key, double defaultValue) {
		Object v = sMap.get(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return (Double) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "Double", defaultValue, e);
			return defaultValue;
		}
	}

	/**
	 * Returns null both for an absent key and for a value that is not a String, so callers cannot
	 * tell these cases apart by the result.
	 */
	public static String getString(String key) {
		Object v = sMap.get(key);
		if (v == null) {
			return null;
		}
		try {
			return (String) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "String", e);
			return null;
		}
	}

	public static String getString(String key, String defaultValue) {
		Object v = sMap.get(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return (String) v;
		} catch (ClassCastException e) {
			typeWarning(key, v, "String", e);
			return defaultValue;
		}
	}

	/**
	 * Stores any object, including null; reading it with a typed getter whose wrapper type differs
	 * takes that getter's warning path.
	 */
	public static void putObject(String key, Object object) {
		sMap.put(key, object);
	}
	public static Object getObject(String key) {
		return sMap.get(key);
	}

	// Unchecked cast; a type mismatch surfaces at the caller's use site.
	@SuppressWarnings("unchecked")
	public static <T> T getObject(String key, Class<T> clazz)  throws ClassCastException {
		Object o = getObject(key);
		if (o != null) {
			return (T) o;
		}
		return null;
	}
}
