package com.obmemex.gz.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

	/**
	 * Moves the view up by its own height, or back down from there when reverse.
	 */
	public static void startTranslateSelfUpAnimation(View view, int durationMs, boolean fillAfter, boolean reverse) {
		float from = reverse ? -1f : 0f;
		float to = reverse ? 0f : -1f;
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
		animation.setDuration(durationMs);
		animation.setFillAfter(fillAfter);
		view.startAnimation(animation);
	}
}
