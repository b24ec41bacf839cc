package com.obmemex.nmal.appdata;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obmemex.android.storage.PreferenceHelper;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.nmal.Nmal;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's remote config, downloaded from <baseUrl><appId>/appInfo.json. The values are kept in
 * statics and in the "userPreference" file, so a later start reads the last config before the next
 * download.
 */
public class AppInfo {
	private static final String TAG = "AppInfo";
	private static final String PREFERENCE_NAME = "userPreference";
	private static final String KEY_CONFIG = "appInfoConfig";
	private static final String KEY_APP_ID = "appInfoAppId";

	private static Context appContext;
	private static JSONObject config;
	private static String appId;

	private final String baseUrl;
	private DownloadInfoCallback callback;

	public interface DownloadInfoCallback {
		public void onDownloadInfoSuccess();

		public void onDownloadInfoFailed(String msg);

		/**
		 * Called before onDownloadInfoSuccess when the new config's region differs from the kept one.
		 */
		public void onRegionChanged(String oldRegion, String newRegion);
	}

	public AppInfo(Context context, String baseUrl, String appId) {
		appContext = context.getApplicationContext();
		this.baseUrl = baseUrl;
		AppInfo.appId = appId;
	}

	public void setDownloadConfigCallback(DownloadInfoCallback callback) {
		this.callback = callback;
	}

	/**
	 * Downloads the config in the background; the callback is called on the main thread.
	 */
	public void downloadInfo() {
		final String url = baseUrl + appId + "/appInfo.json";
		new AsyncTask<Void, Void, String>() {
			private Exception error;

			@Override
			protected String doInBackground(Void... params) {
				try {
					return NetUtils.readInputStream(NetUtils.getInputStream(url), "UTF-8");
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(String body) {
				onConfigDownloaded(body, error);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void onConfigDownloaded(String body, Exception error) {
		JSONObject json;
		try {
			if (body == null) {
				throw error;
			}
			json = new JSONObject(body);
		} catch (Exception e) {
			Log.e(TAG, "config download failed: " + e);
			if (callback != null) {
				callback.onDownloadInfoFailed(String.valueOf(e.getMessage()));
			}
			return;
		}
		String oldRegion = getRegion();
		synchronized (AppInfo.class) {
			config = json;
			PreferenceHelper preference = new PreferenceHelper(appContext, PREFERENCE_NAME);
			preference.putValue(KEY_CONFIG, body);
			preference.putValue(KEY_APP_ID, appId);
		}
		String newRegion = getRegion();
		if (callback != null) {
			if (oldRegion != null && !oldRegion.equals(newRegion)) {
				callback.onRegionChanged(oldRegion, newRegion);
			}
			callback.onDownloadInfoSuccess();
		}
	}

	/**
	 * The config in use: the last one downloaded, else the one kept from an earlier start, else null.
	 */
	private static synchronized JSONObject config() {
		Context context = appContext != null ? appContext : Nmal.context;
		if (config == null && context != null) {
			PreferenceHelper preference = new PreferenceHelper(context, PREFERENCE_NAME);
			try {
				String kept = preference.getString(KEY_CONFIG);
				config = kept == null ? null : new JSONObject(kept);
			} catch (Exception e) {
				Log.e(TAG, "kept config unreadable: " + e);
			}
			if (appId == null) {
				appId = preference.getString(KEY_APP_ID);
			}
		}
		return config;
	}

	private static String getString(String key, String fallback) {
		JSONObject json = config();
		return json == null ? fallback : json.optString(key, fallback);
	}

	public static String getAppId() {
		config();
		return appId;
	}

	public static String getJsonVersionPath() {
		return getString("jsonVersionPath", null);
	}

	/**
	 * The tab names in order, or null before any config.
	 */
	public static String[] getTabConfig() {
		JSONObject json = config();
		JSONArray tabs = json == null ? null : json.optJSONArray("tabConfig");
		if (tabs == null) {
			return null;
		}
		String[] names = new String[tabs.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = tabs.optString(i);
		}
		return names;
	}

	public static String getTncURL() {
		return getString("tncURL", "");
	}

	public static String getServiceNoticeURL() {
		return getString("serviceNoticeURL", null);
	}

	public static String getRelatedAppURL() {
		return getString("relatedAppURL", "");
	}

	public static String getImageDomain() {
		return getString("imageDomain", "");
	}

	/**
	 * "|"-separated classification codes to hide.
	 */
	public static String getFilteredClassifications() {
		return getString("filteredClassifications", "");
	}

	/**
	 * Delay before the long-play prompt, in ms.
	 */
	public static long getLongPlayPromptLong() {
		JSONObject json = config();
		return json == null ? 0 : json.optLong("longPlayPrompt");
	}

	public static String getRegion() {
		return getString("region", null);
	}

	public static String getPixelLogURL() {
		return getString("pixelLogURL", null);
	}
}
