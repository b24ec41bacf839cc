/*
 * Runs its startup steps as a chain of callbacks. AppInfo's config download calls loadData on
 * success. AppDataLoader's success starts the player config download, and that download's
 * completion, successful or not, calls openMain. Only config and data failures reach showError,
 * whose dialog cannot be dismissed except through its OK button.
 */
package com.obmemex.HKTnowplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.appdata.PlayerConfig;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.util.LanguageHelper;

/**
 * The launcher: initialises the library, downloads the config, the data zip and the player config,
 * then opens MainActivity, handing on a shared "channel_id" or "episode_id" that the data knows.
 * A failed config or data download shows the general error; OK closes the app.
 */
public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The library is initialised before any download starts and is given the device's
        // ANDROID_ID.
        Nmal.init(getApplicationContext(),
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        AppInfo appInfo = new AppInfo(this, "https://mobile-api.example/", "p3");
        appInfo.setDownloadConfigCallback(new AppInfo.DownloadInfoCallback() {
            @Override
            public void onDownloadInfoSuccess() {
                loadData();
            }

            @Override
            public void onDownloadInfoFailed(String errorMsg) {
                Log.d(TAG, "onDownloadInfoFailed " + errorMsg);
                showError();
            }

            // A region change needs no handling on this screen.
            @Override
            public void onRegionChanged(String oldRegion, String newRegion) {
            }
        });
        // The download runs asynchronously; onCreate returns here and the callbacks above drive
        // the rest.
        appInfo.downloadInfo();
    }

    private void loadData() {
        new AppDataLoader(this).downloadJsonZip(new AppDataLoader.AppDataListener() {
            @Override
            public void onDataLoaded() {
                // Subtitle names come from the player config; playback works without them.
                new PlayerConfig().startDownloadPlayerConfig(new PlayerConfig.Callback() {
                    @Override
                    public void updateProgress(int progress) {
                    }

                    // The success flag is ignored, so a failed player config download still leads
                    // to MainActivity.
                    @Override
                    public void onDownloadCompleted(boolean success) {
                        openMain();
                    }
                });
            }

            @Override
            public void onJsonZipFailed() {
                showError();
            }
        });
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        String channelId = getIntent().getStringExtra("channel_id");
        // An id is handed on only if the freshly loaded data can resolve it, so MainActivity never
        // receives an unknown channel or episode. Both a channel and an episode id can be passed
        // together.
        if (channelId != null && LiveCatalog.getInstance().getLiveChannelDataById(channelId) != null) {
            intent.putExtra("channel_id", channelId);
        }
        String episodeId = getIntent().getStringExtra("episode_id");
        if (episodeId != null && ProgramHighlight.getInstance().getEpisodeByEpisodeId(episodeId) != null) {
            intent.putExtra("episode_id", episodeId);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void showError() {
        // A callback can arrive after the activity has begun finishing; no dialog is shown then.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(LanguageHelper.getLocalizedString(R.string.error_alert_general_error_message))
                .setPositiveButton(LanguageHelper.getLocalizedString(R.string.alert_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With cancelling disabled, this button is the only way out of the dialog,
                        // and it ends the splash.
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
