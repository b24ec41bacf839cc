package com.obmemex.HKTnowplayer.notification;

import android.content.Intent;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.SplashActivity;
import com.obmemex.common.notification.AppPushSetting;
import com.obmemex.common.notification.NotificationService;
import com.obmemex.common.notification.NotificationServiceSetting;

/**
 * The app's push service: polls the push server for the app's messages and posts them. Started by
 * HKTnowplayerApplication; View opens the app through its launcher. The user's push-alert switch
 * (UserSetting) turns the polling on or off from the next start on.
 */
public class PushNotificationService extends NotificationService {

	@Override
	protected void registerServiceSetting() {
		AppPushSetting setting = NotificationServiceSetting.getNotificationServiceSettingInstance();
		setting.setStartingClass(SplashActivity.class);
		setting.setAppPackageName(getPackageName());
		setting.setAppId("p3");
		setting.setIcon(R.drawable.ic_launcher);
		setting.setContentTitle(getString(R.string.app_name));
		setting.setTickerText(getString(R.string.app_name));
		setting.setViewBtnText(getString(R.string.push_view_button));
		setting.setCancelBtnText(getString(R.string.alert_button_cancel));
		setting.getGcmSetting().setGCMSupport(false);
	}

	/** Each start polls only while the user's push-alert switch is on, as it is now. */
	@Override
	public void onStart(Intent intent, int startId) {
		NotificationServiceSetting.getNotificationServiceSettingInstance().getWatchdogSetting()
				.setWatchdogOnOff(new UserSetting(this).isPushAlertOn());
		super.onStart(intent, startId);
	}
}
