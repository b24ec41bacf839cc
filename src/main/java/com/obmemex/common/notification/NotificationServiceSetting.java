/*
 * Holds one process-wide AppPushSetting and exposes its fields through static getters, so
 * init(Context) must run before any getter or getSoundMapper. init loads the setting once from the
 * app's private INI file, and falls back to a default AppPushSetting when the file is absent or
 * unreadable. saveServiceSetting writes the setting back through Serializer.
 * getServerServiceSetting builds a fresh AppPushSetting from the push server's JSON and leaves the
 * held one untouched. DeviceInfo is made on the first request and shared afterwards.
 */
package com.obmemex.common.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.obmemex.android.device.DeviceInfo;
import com.obmemex.common.notification.configuration.AppSettings;
import com.obmemex.common.notification.eventlistener.NotificationDialogOnCancelButtonClickListener;
import com.obmemex.common.notification.eventlistener.NotificationDialogOnViewButtonClickListener;
import com.obmemex.java.http.HttpRequest;
import com.obmemex.java.serialization.Serializer;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Static access to the one AppPushSetting of the process. init loads it from the app's private
 * NotificationServiceSetting.ini when one was saved.
 */
public class NotificationServiceSetting {

	private static final String TAG = NotificationServiceSetting.class.getName();
	/**
	 * getFileStreamPath resolves this name, so the file lives in the app's private files
	 * directory; saveServiceSetting must be given that path for init to read it back.
	 */
	private static final String INI_FILE = "NotificationServiceSetting.ini";

	private static Context context;
	private static AppPushSetting instance;
	private static DeviceInfo deviceInfo;

	public static synchronized void init(Context ctx) {
		// Kept as the application context so the static field does not hold the caller's activity;
		// it is refreshed on every call, even once instance exists.
		context = ctx.getApplicationContext();
		if (instance == null) {
			File ini = context.getFileStreamPath(INI_FILE);
			try {
				// A missing file is the first-run case and gives the default setting below; a file
				// that fails to deserialize is logged and also falls back to it.
				if (ini.exists()) {
					instance = Serializer.deserializeFile(ini, AppPushSetting.class);
				}
			} catch (Exception e) {
				Log.e(TAG, "cannot read " + INI_FILE + ": " + e);
			}
			if (instance == null) {
				instance = new AppPushSetting();
			}
		}
	}

	public static AppPushSetting getNotificationServiceSettingInstance() {
		return instance;
	}

	public static void saveServiceSetting(File file) {
		try {
			// Failures are logged and swallowed, so callers cannot tell whether the write
			// happened.
			Serializer.serializeToFile(file, instance);
		} catch (Exception e) {
			Log.e(TAG, "cannot save " + file + ": " + e);
		}
	}

	/**
	 * The settings the push server keeps for this app, or null when it has none or cannot be
	 * reached.
	 */
	public static AppPushSetting getServerServiceSetting() {
		// Sends the held appId, so init must have run, plus platform=android as query parameters
		// of the settings endpoint.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", getAppId());
		params.put("platform", "android");
		String url = HttpRequest.buildRequestUrl(AppSettings.getPushServerFor(AppSettings.getEnvironment())
				+ "/PNSC_OutBox.asmx/ReadAppSettingJSON", params);
		try {
			String content = HttpRequest.getUrl(url).getContent();
			if (content == null || content.trim().length() == 0) {
				return null;
			}
			JSONObject json = new JSONObject(content);
			AppPushSetting setting = new AppPushSetting();
			// Each field missing from the JSON keeps the default of a fresh AppPushSetting; e.g. a
			// body of {"numOfNotice":5} yields numOfNotice 5, with showDialogNum, flagAutoClear
			// and the watchdog interval left at their defaults.
			setting.setNumOfNotice(json.optInt("numOfNotice", setting.getNumOfNotice()));
			setting.setShowDialogNum(json.optInt("showDialogNum", setting.getShowDialogNum()));
			setting.setFlagAutoClear(json.optBoolean("flagAutoClear", setting.isFlagAutoClear()));
			JSONObject gcm = json.optJSONObject("gcmSetting");
			if (gcm != null) {
				// senderId falls back to "" but senderName falls back to null, and both are set
				// only when gcmSetting is present.
				setting.getGcmSetting().setSenderId(gcm.optString("senderId", ""));
				setting.getGcmSetting().setSenderName(gcm.optString("senderName", null));
			}
			JSONObject watchdog = json.optJSONObject("watchdogSetting");
			if (watchdog != null) {
				setting.getWatchdogSetting().setTimeInterval(watchdog.optInt("timeInterval", setting.getWatchdogSetting().getTimeInterval()));
			}
			return setting;
		} catch (Exception e) {
			Log.e(TAG, "server setting: " + e);
			return null;
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one DeviceInfo; the ctx of later
	 * calls is ignored.
	 */
	public static synchronized DeviceInfo getDeviceInfoWithInit(Context ctx) {
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo(ctx);
		}
		return deviceInfo;
	}

	/**
	 * The class name of the app's launcher activity.
	 */
	public static String mainClassNameFor(Context ctx) {
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// Null when the package declares no launcher activity.
		return launch == null ? null : launch.getComponent().getClassName();
	}

	/**
	 * Maps a sound name to the app's raw resource of that name.
	 */
	public static IMapper<String, Uri> getSoundMapper() {
		String packageName = context.getPackageName();
		try {
			// Looks up the app's generated R.raw class by reflection, so sound names match raw
			// resource file names; an app with no raw resources has no such class and gets
			// Mapper.empty().
			return Mapper.resNameToUri(packageName, Class.forName(packageName + ".R$raw"));
		} catch (ClassNotFoundException e) {
			return Mapper.empty();
		}
	}

	/**
	 * No working hours are configured, so every hour is one.
	 */
	public static boolean isInWorkingHour() {
		return true;
	}

	public static boolean isGCMSupport(Context ctx) {
		return instance.getGcmSetting().isGCMSupport();
	}

	public static Class<?> getDialogClass() {
		return NotificationDialogActivity.class;
	}

	public static String getCancelBtnString() {
		return instance.getCancelBtnText();
	}

	public static void registerServiceClass(Class<?> serviceClass) {
		instance.setServiceClass(serviceClass);
	}

	public static Class<?> getServiceClass() {
		return instance.getServiceClass();
	}

	public static int getTimeInterval() {
		return instance.getWatchdogSetting().getTimeInterval();
	}

	public static boolean getWatchdogOnOff() {
		return instance.getWatchdogSetting().isWatchdogOnOff();
	}

	public static String getAppId() {
		return instance.getAppId();
	}

	public static String getAppPackageName() {
		return instance.getAppPackageName();
	}

	public static Class<?> getStartingClass() {
		return instance.getStartingClass();
	}

	public static Class<?> getStartingClass(Context ctx) {
		return instance.getStartingClass(ctx);
	}

	public static String getContentTitle() {
		return instance.getContentTitle();
	}

	public static int getIcon() {
		return instance.getIcon();
	}

	public static String getTickerText() {
		return instance.getTickerText();
	}

	public static Bitmap getLargeIcon() {
		return instance.getLargeIcon();
	}

	public static boolean isFlagAutoClear() {
		return instance.isFlagAutoClear();
	}

	public static Class<?> getRemoteViewClass() {
		return instance.getRemoteViewClass();
	}

	public static int getNumOfNotice() {
		return instance.getNumOfNotice();
	}

	public static boolean isDisplayNum() {
		return instance.isDisplayNum();
	}

	public static int getShowDialogNum() {
		return instance.getShowDialogNum();
	}

	public static String getViewBtnText() {
		return instance.getViewBtnText();
	}

	public static NotificationDialogOnViewButtonClickListener getNotificationDialogOnViewButtonClickListener() {
		return instance.getNotificationDialogOnViewButtonClickListener();
	}

	public static NotificationDialogOnCancelButtonClickListener getNotificationDialogOnCancelButtonClickListener() {
		return instance.getNotificationDialogOnCancelButtonClickListener();
	}
}
