package com.obmemex.HKTnowplayer;

import android.content.Intent;

import com.obmemex.HKTnowplayer.notification.PushNotificationService;
import com.obmemex.HKTnowplayer.utils.BuildConstants;
import com.obmemex.gz.app.BaseApplication;

/**
 * The app's process: applies the saved language (BaseApplication), configures the ad slots and
 * starts the push service.
 */
public class HKTnowplayerApplication extends BaseApplication {

    /** Set once the video quality alert was shown, so it shows at most once per process. */
    public static String QUALITY_ALERY_DIALOG_TAG = null;

    @Override
    public void onCreate() {
        super.onCreate();
        BuildConstants.init(this);
        startService(new Intent(this, PushNotificationService.class));
    }
}
