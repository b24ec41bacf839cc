/*
 * Activity entry point for hktnowplayer share links; it routes them like the broadcast receiver
 * but moves between activities. onCreate initialises Nmal, parses the link into a type and a pid,
 * and passes them to playVideo. The target is the main activity when the id is already in the live
 * catalog or the programme highlights, and the splash screen otherwise. playVideo finishes this
 * activity in every case, so the activity never stays on screen after routing. The download path
 * defined here reports failures through an alert whose OK button also finishes the activity.
 */
package com.obmemex.HKTnowplayer.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;

import com.obmemex.HKTnowplayer.AppDataLoader;
import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.SplashActivity;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.app.BaseFragmentActivity;
import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.share.DefaultShare;

public class MyShareBroadcastReceiverActivity extends BaseFragmentActivity {
	private static final String TAG = "MyShareBroadcastReceiverActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share_broadcase_receiver);

		// Nmal is set up before any catalog lookup below, with the ANDROID_ID secure setting
		// passed as its second argument.
		Nmal.init(
				getApplicationContext(),
				Settings.Secure.getString(getApplicationContext()
						.getContentResolver(), Settings.Secure.ANDROID_ID));

		Intent intent = getIntent();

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
			// An incomplete link starts the splash screen and closes this activity without
			// touching the catalog.
			if (type == null || pid == null) {
				Intent i = new Intent(getApplication(), SplashActivity.class);
				startActivity(i);
				finish();
			} else {

				// Unknown ids still carry their extras, but they go to the splash screen instead
				// of the main activity. For example, type svod with an episode not yet in the
				// highlights goes to SplashActivity with episode_id set.
				if (checkDataOK(MyShareBroadcastReceiverActivity.this, type,
						pid)) {
					Log.d(TAG, "check data ok immediatelly go to play");
					playVideo(MyShareBroadcastReceiverActivity.this, type, pid,
							com.obmemex.HKTnowplayer.MainActivity.class);
				} else{
					playVideo(MyShareBroadcastReceiverActivity.this,type,pid,SplashActivity.class);
					}

			}
		}
	}

	/**
	 * Builds one intent for the target class and adds channel_id for live or episode_id for svod.
	 * Other types start nothing, but finish still runs, so an unrecognised type just closes the
	 * activity.
	 */
	private void playVideo(Context context, String type, String pid, Class<?> classname) {
		Log.d(TAG, "open play activity");
		Intent i=new Intent(context,classname);
		
		if ("live".equalsIgnoreCase(type)) {
			i.putExtra("channel_id", pid);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
		} else if ("svod".equalsIgnoreCase(type)) {
			i.putExtra("episode_id", pid);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		finish();
	}

	/**
	 * Same lookup as the receiver: true only when a live pid is a known channel or an svod pid is
	 * a known episode id. Any other type returns false.
	 */
	private boolean checkDataOK(Context context, String type, String pid) {
		if ("live".equalsIgnoreCase(type)) {
			if (LiveCatalog.getInstance()
					.getLiveChannelDataById(pid) != null) {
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

	private void loadData(final Context context, final String type,
			final String pid) {
		final AppInfo appInfo = new AppInfo(context,
				"https://mobile-api.example/", "p3");
		AppInfo.DownloadInfoCallback downloadConfigCallback = new AppInfo.DownloadInfoCallback() {

			@Override
			public void onDownloadInfoSuccess() {
				// This guard checks the activity's application context, not the context argument
				// that is passed on to downloadData.
				if (getApplicationContext() == null) {
					return;
				}
				downloadData(context, type, pid);
			}

			@Override
			public void onDownloadInfoFailed(String msg) {
				android.util.Log.d(TAG, "AppInfo onDownloadInfoFailed : "
						+ msg);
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
			appDataLoader.downloadJsonZip(new AppDataLoader.AppDataListener() {

				@Override
				public void onDataLoaded() {

					Log.d(TAG, "download json zip successfully");

					// After a fresh download the pid is checked again. A pid that is still
					// unknown, or a zip that failed to download, shows the general error alert
					// instead of playing.
					if (checkDataOK(context, type, pid)) {
						playVideo(context, type, pid,com.obmemex.HKTnowplayer.MainActivity.class);
						Log.d(TAG,
								"download json zip successfully and check data ok then go to play");
					} else {
						Log.d(TAG,
								"download json zip successfully but found no thid pid produce or channel");
						alertDialog(getLocalizedString(R.string.error_alert_general_error_message),context);
						
					}

				}

				@Override
				public void onJsonZipFailed() {
					Log.d(TAG, "download json zip Failed ");
					alertDialog(getLocalizedString(R.string.error_alert_general_error_message),context);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_share_broadcase_receiver, menu);
		return true;
	}
	
	/**
	 * Shared by every alert shown here: tapping OK dismisses the dialog and then finishes the
	 * activity.
	 */
	private DialogInterface.OnClickListener messageButton = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};

	/**
	 * Builds an alert with a single positive OK button wired to messageButton, so closing it also
	 * ends this activity.
	 */
	private void alertDialog(String msg,Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(msg);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				messageButton);
		alertDialog.show();
	}
}
