package com.obmemex.gz.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	/**
	 * An alert not yet shown. Each non-null button text gives the positive, neutral or negative
	 * button; the one listener hears all three (BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE).
	 * A null title gives none.
	 *
	 * @param dialogId not used by the dialog; callers pass null
	 */
	public static AlertDialog createMessageAlertDialog(Context context, Object dialogId, String title, String message,
			String positiveText, String neutralText, String negativeText, DialogInterface.OnClickListener listener,
			boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
		if (title != null) {
			builder.setTitle(title);
		}
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, listener);
		}
		if (neutralText != null) {
			builder.setNeutralButton(neutralText, listener);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, listener);
		}
		return builder.create();
	}
}
