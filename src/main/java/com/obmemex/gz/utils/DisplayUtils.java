/*
 * Converts dp sizes to pixels and reads screen and text view sizes, all from the context's current
 * display metrics.
 */
package com.obmemex.gz.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class DisplayUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest for positive values: 10dp at density
		// 1.5 is 15.0 → 15, and 3dp at 1.5 is 4.5 + 0.5 → 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Height the text view needs for its current text at exactly this width.
	 */
	public static int getTextViewHeight(TextView textView, int widthPx) {
		textView.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return textView.getMeasuredHeight();
	}
}
