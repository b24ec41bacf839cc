package com.obmemex.HKTnowplayer.notification;

import android.content.Context;

import com.obmemex.android.storage.PreferenceHelper;

/**
 * The user's push settings (alert on/off, language), kept in the "userSetting" preferences. Setters
 * change this object only; save() writes them.
 */
public class UserSetting {

	private final PreferenceHelper preference;
	private boolean pushAlertOn;
	private String language;

	public UserSetting(Context context) {
		preference = new PreferenceHelper(context, "userSetting");
		pushAlertOn = preference.getBoolean("pushAlertOn", true);
	}

	public boolean isPushAlertOn() {
		return pushAlertOn;
	}

	public void setPushAlertOn(boolean pushAlertOn) {
		this.pushAlertOn = pushAlertOn;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void save() {
		preference.putValue("pushAlertOn", pushAlertOn);
		if (language != null) {
			preference.putValue("language", language);
		}
	}
}
