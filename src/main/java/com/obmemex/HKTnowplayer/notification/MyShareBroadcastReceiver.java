/*
 * Handles shared links that arrive as broadcasts with the hktnowplayer scheme and opens the
 * matching player. onReceive parses the link into a type and a pid, and a link missing either one
 * goes to the splash screen. If the id is already in the live catalog or the programme highlights,
 * playVideo starts at once. Otherwise loadData fetches app info, then downloadData fetches the
 * JSON zip, and checkDataOK runs again on the new data before anything plays. Failures along that
 * chain are only logged.
 */
package com.obmemex.HKTnowplayer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmemex.HKTnowplayer.AppDataLoader;
import com.obmemex.HKTnowplayer.ProgramHighlightPlayerActivity;
import com.obmemex.HKTnowplayer.ShareChannelPlayerActivity;
import com.obmemex.HKTnowplayer.SplashActivity;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.share.DefaultShare;

public class MyShareBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "MyShareBroadcastReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(TAG, "onReceive()");
		// A null intent is ignored, and a scheme other than hktnowplayer (compared without case)
		// also falls through with nothing done.
		if (intent != null) {
			String shareScheme = intent.getScheme();
			Log.d(TAG, "shareScheme:" + shareScheme);
			if ("hktnowplayer".equalsIgnoreCase(shareScheme)) {
				String dataUri = intent.getData().toString().trim();
				Log.d(TAG, "getDataURi:" + dataUri);
				DefaultShare.ReceiveSharedlink receiveSharedlink = new DefaultShare()
						.receiveShareLink(dataUri);
				final String type = receiveSharedlink.getType();
				final String pid = receiveSharedlink.getPid();

				Log.d(TAG, "type:" + type + ",pid:" + pid);
				// A link missing either part can't be routed, so the app starts from its splash
				// screen in a new task.
				if (type == null || pid == null) {
					Intent i = new Intent(context, SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else {
					if (checkDataOK(context, type, pid)) {
						Log.d(TAG, "check data ok immediatelly go to play");
						playVideo(context, type, pid);

					} else {
						Log.d(TAG,
								"check data not ok immediatelly  load data");
						loadData(context, type, pid);
					}

				}
			}

		}

	}

	/**
	 * Only "live" and "svod" start a player. Any other type does nothing. NEW_TASK is set here and
	 * for the splash screen because a receiver's context is not an activity.
	 */
	private void playVideo(Context context, String type, String pid) {
		Log.d(TAG, "open play activity");
		if ("live".equalsIgnoreCase(type)) {
			Intent i = new Intent(context, ShareChannelPlayerActivity.class);
			i.putExtra("channel_id", pid);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if ("svod".equalsIgnoreCase(type)) {
			Intent i = new Intent(context, ProgramHighlightPlayerActivity.class);
			i.putExtra("episode_id", pid);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/**
	 * Returns true only for type live with a pid found among the live channels, or type svod with
	 * a pid found as an episode id. Any other type returns false, which sends onReceive to
	 * loadData.
	 */
	private boolean checkDataOK(Context context, String type, String pid) {
		if ("live".equalsIgnoreCase(type)) {
			if (LiveCatalog.getInstance().getLiveChannelDataById(pid) != null) {
				// valid id and exist in live catalog.json
				return true;
			}
		}
		// for SVOD type
		else if ("svod".equalsIgnoreCase(type)) {

			if (ProgramHighlight.getInstance().getEpisodeByEpisodeId(
					pid) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * First step of the reload. Only a successful app info download continues to downloadData; a
	 * failure is logged and the link is dropped, and region changes are ignored.
	 */
	private void loadData(final Context context, final String type,
			final String pid) {
		final AppInfo appInfo = new AppInfo(context,
				"https://mobile-api.example/", "p3");
		AppInfo.DownloadInfoCallback downloadConfigCallback = new AppInfo.DownloadInfoCallback() {

			@Override
			public void onDownloadInfoSuccess() {
				if (context == null) {
					return;
				}
				downloadData(context, type, pid);
			}

			@Override
			public void onDownloadInfoFailed(String msg) {
				android.util.Log.d(TAG, "AppInfo onDownloadInfoFailed : " + msg);
			}

			@Override
			public void onRegionChanged(String oldRegion, String newRegion) {
			}
		};
		appInfo.setDownloadConfigCallback(downloadConfigCallback);
		appInfo.downloadInfo();
	}

	private void downloadData(final Context context, final String type,
			final String pid) {
		AppDataLoader appDataLoader = new AppDataLoader(context);
		try {
			// The listener runs checkDataOK again on the fresh data, so a pid that is still
			// unknown after the download ends without anything playing.
			appDataLoader.downloadJsonZip(new AppDataLoader.AppDataListener() {

				@Override
				public void onDataLoaded() {

					Log.d(TAG, "download json zip successfully");

					if (checkDataOK(context, type, pid)) {
						playVideo(context,type,pid);
						Log.d(TAG,
								"download json zip successfully and check data ok then go to play");
					} else {
						Log.d(TAG,
								"download json zip successfully but found no thid pid produce or channel");
					}

				}

				@Override
				public void onJsonZipFailed() {
					Log.d(TAG, "download json zip Failed ");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
