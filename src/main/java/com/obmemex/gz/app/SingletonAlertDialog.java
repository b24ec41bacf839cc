package com.obmemex.gz.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert of which only one is on screen: showing one closes the alert shown before. Its
 * buttons, and a cancel by Back, report the dialog type to the callback set at that moment.
 */
public class SingletonAlertDialog {

	public interface DialogCallback {
		void onOKButtonClicked(int type);

		void onCancelButtonClicked(int type);
	}

	private static AlertDialog sShowing;

	private final Context mContext;
	private DialogCallback mCallback;

	public SingletonAlertDialog(Context context, DialogCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void setDialogCallback(DialogCallback callback) {
		mCallback = callback;
	}

	/**
	 * @param iconId a drawable id, or -1 for none
	 * @param title null for no title
	 * @param cancelText null for no cancel button
	 */
	public void showDialog(final int type, int iconId, String title, String message, String okText,
			String cancelText, boolean cancelable) {
		if (sShowing != null) {
			sShowing.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(message).setCancelable(cancelable);
		if (iconId > 0) {
			builder.setIcon(iconId);
		}
		if (title != null) {
			builder.setTitle(title);
		}
		if (okText != null) {
			builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mCallback != null) {
						mCallback.onOKButtonClicked(type);
					}
				}
			});
		}
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mCallback != null) {
						mCallback.onCancelButtonClicked(type);
					}
				}
			});
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mCallback != null) {
					mCallback.onCancelButtonClicked(type);
				}
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (sShowing == dialog) {
					sShowing = null;
				}
			}
		});
		sShowing = dialog;
		dialog.show();
	}
}
