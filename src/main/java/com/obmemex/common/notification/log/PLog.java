package com.obmemex.common.notification.log;

import android.content.Context;
import android.util.Log;

/**
 * Logging of the push library.
 */
public class PLog {

	public static void d(Context context, String tag, String msg) {
		Log.d(tag, msg);
	}
}
