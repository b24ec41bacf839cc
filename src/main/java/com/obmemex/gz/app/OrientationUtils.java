/*
 * Maps orientation choices to the Activity's requested-orientation constants, and reduces the
 * sensor's angle stream to four screen orientations. FourOrientationEventListener sorts each angle
 * into a 90-degree sector and calls its abstract callback only when the sector changes. enable
 * clears the last sector.
 */
package com.obmemex.gz.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class OrientationUtils {

	public enum ScreenOrientation {
		PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE
	}

	public enum RequestedOrientation {
		PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
	}

	public static void setRequestedOrientation(Activity activity, RequestedOrientation orientation) {
		switch (orientation) {
		case LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case REVERSE_LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		// PORTRAIT lands here.
		default:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}

	/**
	 * Reduces the sensor angle to the four screen orientations and reports each change once.
	 */
	public abstract static class FourOrientationEventListener extends OrientationEventListener {

		private ScreenOrientation mLast;

		public FourOrientationEventListener(Context context) {
			super(context);
		}

		/**
		 * The first angle after enabling is reported even if it matches the last one seen.
		 */
		@Override
		public void enable() {
			mLast = null;
			super.enable();
		}

		@Override
		public void onOrientationChanged(int degrees) {
			// ORIENTATION_UNKNOWN, reported while the device lies flat, is dropped, so mLast keeps
			// the last real sector.
			if (degrees == ORIENTATION_UNKNOWN) {
				return;
			}
			ScreenOrientation orientation;
			// The sectors are centred on 0, 90, 180 and 270 degrees; e.g. 350 and 44 give
			// PORTRAIT, 45 gives REVERSE_LANDSCAPE, and 225 gives LANDSCAPE.
			if (degrees >= 315 || degrees < 45) {
				orientation = ScreenOrientation.PORTRAIT;
			} else if (degrees < 135) {
				// The device turned clockwise: its top points right.
				orientation = ScreenOrientation.REVERSE_LANDSCAPE;
			} else if (degrees < 225) {
				orientation = ScreenOrientation.REVERSE_PORTRAIT;
			} else {
				orientation = ScreenOrientation.LANDSCAPE;
			}
			// mLast is null right after enable, so the first sector always passes.
			if (orientation != mLast) {
				mLast = orientation;
				onOrientationChanged(orientation);
			}
		}

		public abstract void onOrientationChanged(ScreenOrientation orientation);
	}
}
