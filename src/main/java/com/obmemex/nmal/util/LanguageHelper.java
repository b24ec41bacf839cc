/*
 * Keeps the app language, either "zh" or "en", in static state and in the "userLanguage"
 * preferences, and applies it to the stored Context's resources so that localized strings come out
 * in that language. init must run first with a Context, since most other methods dereference it.
 * getCurrentLanguage works out the language once and caches it, and setCurrentLanguage replaces
 * and persists it. getLocalizedString re-applies the locale whenever the context's configuration
 * has drifted, then looks the string up.
 */
package com.obmemex.nmal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class LanguageHelper {

	private static Context context;

	private static String currentLanguage;
	
	private static LanguageHelper instance;
	
	private LanguageHelper() {
		
	}
	
	public static void init(Context context) {
		if (instance == null) {
			instance = new LanguageHelper();
		}
		// Only the first Context passed in is kept; later calls leave it unchanged.
		if (LanguageHelper.context == null) {
			LanguageHelper.context = context;
		}
	}
	
	public static LanguageHelper getInstance() {
		return instance;
	}

	public static String getCurrentLanguage() {
		if (currentLanguage == null) {

			String currentLanguageCodeLocal = Locale.getDefault().getLanguage().
					substring(0, 2).toLowerCase();
			// Any language other than Chinese is treated as English, e.g. "fr" becomes "en".
			if (!"zh".equalsIgnoreCase(currentLanguageCodeLocal)) {
				currentLanguageCodeLocal = "en"; 
			}
			
			try{
				//if context not been init then will exception
				Log.d("LanguageHelper", "getCurrentLanguage context ok!" );
				// A saved choice overrides the device locale; with a null context this throws and
				// the catch keeps the device-based value.
				SharedPreferences sp = context.getSharedPreferences("userLanguage", Context.MODE_PRIVATE);
				currentLanguage = sp.getString("language", currentLanguageCodeLocal);
			}catch(Exception e){
				Log.d("LanguageHelper", "getCurrentLanguage context not ok!" );
				e.printStackTrace();
				currentLanguage = currentLanguageCodeLocal;
			}
		}

		return currentLanguage;
	}

	public static void setCurrentLanguage(String currentLanguage) {
		if (!"zh".equalsIgnoreCase(currentLanguage)) {
			currentLanguage = "en";
		}
		LanguageHelper.currentLanguage = currentLanguage;
		SharedPreferences sp = context.getSharedPreferences("userLanguage", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("language", currentLanguage);
		// commit writes synchronously, so the choice is on disk before the locale changes.
		editor.commit();
		
		Locale newLocale = new Locale(currentLanguage);
		Locale.setDefault(newLocale);
		
		context = getLanguageContext(context, newLocale);
		// The result is discarded; the call matters for its updateConfiguration side effect on the
		// application context's resources.
		getLanguageContext(context.getApplicationContext(), newLocale);
	}
	
	public static void updateDefaultLanguage() {
		Locale newLocale = new Locale(getCurrentLanguage());
		Locale.setDefault(newLocale);
		
		context = getLanguageContext(context, newLocale);
		getLanguageContext(context.getApplicationContext(), newLocale);
	}

	public static String getLocalizedString(String key) {
		setLocale(getCurrentLanguage());
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		int res = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return context.getString(res);
	}

	public static String getLocalizedString(int stringId) {
		setLocale(getCurrentLanguage());
		return context.getString(stringId);
	}

	private static void setLocale(String currentLanguage) {
		if (currentLanguage.equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage())) {
			return;
		}
		Locale newLocale = new Locale(currentLanguage);
		Locale.setDefault(newLocale);
		
		Configuration conf = newConfiguration();
		conf.locale = newLocale;
		
		getLanguageContext(context.getApplicationContext());
		context = getLanguageContext(context);
	}

	private static Configuration newConfiguration() {
		Configuration conf = context.getResources().getConfiguration();	
		
		if (null == conf) {
			conf = new Configuration();
		}
		
	return conf;
	}
	
	public static Context getLanguageContext(Context context) {
		String languageKey = getCurrentLanguage();
		Locale loc = new Locale(languageKey);
		return getLanguageContext(context, loc);
	}
	
	public static Context getLanguageContext(Context context, Locale loc) {
        Configuration conf = new Configuration();

        if (context != null) {
			//For API >= 17, use a configuration context
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        	 conf.setLocale(loc);
	        	 // From API 17 a new configuration context carries the locale and is returned;
	        	 // earlier levels return the same context with its resources updated in place.
	        	 context = context.createConfigurationContext(conf);
	        } else {
				conf.locale = loc;
	        }

			context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
		}
        
        return context;
	}
}
