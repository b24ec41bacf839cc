/*
 * Configures the ad library's global settings at startup. It sets the debug flag, the slot app
 * name and the splash and banner slot ids, then calls initUrls. Last, it picks the language code
 * from the app locale.
 */
package com.obmemex.HKTnowplayer.utils;

import android.content.Context;

import com.obmemex.android.ad.common.AppConstants;
import com.obmemex.android.ad.common.GlobalInfo;
import com.obmemex.android.ad.common.UserSettings;
import com.obmemex.gz.app.AppLocaleAide;

public class BuildConstants {

    public static final boolean DEBUG = false;
    public static final boolean SHOWLOG = true;
    public static final boolean SHOW_FAMILY_APP = true;

    public static void init(Context context) {
        GlobalInfo.setDebug(DEBUG);

        AppConstants.setSlotAppName("NH");

        AppConstants.setSplashAdSlotId("SLT-0001001");
        AppConstants.setBannerAdSlotId("SLT-0001002");

        AppConstants.initUrls();

        // Any locale not recognised as Chinese falls back to "EN".
        if (AppLocaleAide.isAppLocaleZh(context)) {
            UserSettings.setLanguage("TC");
        } else {
            UserSettings.setLanguage("EN");
        }
    }
}
