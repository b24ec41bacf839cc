package com.obmemex.HKTnowplayer;

/**
 * Values shared by the app's screens.
 */
public class Constants {
    /** Position of the Settings tab in the configured tab bar; MainActivity records it when it builds the tabs. */
    public static int SETTING_CATEGORY_INDEX = 0;
}
