/*
 * Stand-in for the Google Cloud Messaging service base, which cannot be had here. It keeps the
 * registration id but never registers, so no message arrives through it and the subclass polls.
 */
package com.obmemex.common.notification.gcm;

import android.app.Service;
import android.content.Context;

public abstract class GCMIntentService extends Service {

	private static String registrationId;

	public static void setRegistrationId(Context context, String id) {
		registrationId = id;
	}

	public static String getRegistrationId() {
		return registrationId;
	}

	/**
	 * Would be called once GCM registered the device.
	 */
	protected abstract void onRegistered(Context context, String registrationId);

	/**
	 * Would be called when GCM fails.
	 */
	public abstract void onError(Context context, String errorId);
}
