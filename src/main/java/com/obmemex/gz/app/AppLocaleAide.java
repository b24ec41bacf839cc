package com.obmemex.gz.app;

import android.content.Context;
import android.content.res.Resources;

import com.obmemex.nmal.util.LanguageHelper;

import java.util.Locale;

/**
 * The app's own language, kept apart from the system one. It is stored by LanguageHelper ("zh" or
 * "en", defaulting to the system language), so both always agree.
 */
public class AppLocaleAide {

	public static final Locale ENGLISH_US = Locale.US;
	public static final Locale TRADITIONAL_CHINESE_HK = new Locale("zh", "HK");

	/**
	 * "zh" or "en". Works on a raw base context, before the application is created.
	 */
	public static String getAppLocaleLanguage(Context context) {
		LanguageHelper.init(context);
		return LanguageHelper.getCurrentLanguage();
	}

	public static boolean isAppLocaleZh(Context context) {
		return "zh".equals(getAppLocaleLanguage(context));
	}

	public static boolean isAppLocaleEn(Context context) {
		return !isAppLocaleZh(context);
	}

	/**
	 * Stores the locale's language as the app language and puts the context's resources in it.
	 */
	static void setAppLocale(Context context, Locale locale) {
		LanguageHelper.init(context);
		LanguageHelper.setCurrentLanguage(locale.getLanguage());
		updateResources(context);
	}

	/**
	 * Puts the context's own resources in the app language (LanguageHelper gives a new context in
	 * it), so views inflated from them show it. Chinese is the plain "zh" LanguageHelper reads its
	 * own strings in: only that locale resolves the values-zh texts.
	 */
	static void updateResources(Context context) {
		Resources res = context.getResources();
		Context language = LanguageHelper.getLanguageContext(context, isAppLocaleZh(context) ? Locale.CHINESE : ENGLISH_US);
		res.updateConfiguration(language.getResources().getConfiguration(), res.getDisplayMetrics());
	}
}
