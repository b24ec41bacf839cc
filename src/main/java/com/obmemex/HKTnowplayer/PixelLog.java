package com.obmemex.HKTnowplayer;

import android.content.Context;
import android.util.Log;

import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.service.PixelLogService;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nowid.NowIDLoginStatus;

/**
 * The app's tracking hits, sent by PixelLogService to the pixel URL of the downloaded config.
 * Nmal.init must have run (user agent and generated UID).
 */
public class PixelLog {
	private static final String TAG = "PixelLog";
	/** The app's name in the hits' page names: app name, region, page (e.g. "NHHKLive"). */
	private static final String APP_NAME = "NH";

	private static PixelLogService service() {
		NowIDLoginStatus login = NowIDLoginStatus.getInstance();
		return new PixelLogService(AppInfo.getPixelLogURL(), APP_NAME, PreferenceHelper.getGenerateUID(), login.getNowID(), login.getFsa());
	}

	/** position: PixelLogService.PIXELLOG_LIVE, PIXELLOG_PROG, ... */
	public static void logTabPress(Context context, int position) {
		service().pixelLogOnTabPress(position, versionName(context));
	}

	/** A stream started in the player. */
	public static void logStartStreaming(Context context) {
		service().pixelLogAppRunNxp();
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.w(TAG, "no version name", e);
			return "";
		}
	}
}
