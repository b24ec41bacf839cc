/*
 * Stand-in for Google Cloud Messaging registration, which cannot be had here: the device never
 * registers, so the id stays empty and the push service polls.
 */
package com.obmemex.common.notification.gcm;

import android.content.Context;

public class GCMRegistrationHelper {

	/**
	 * The stored registration id, "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		String id = GCMIntentService.getRegistrationId();
		return id == null ? "" : id;
	}
}
