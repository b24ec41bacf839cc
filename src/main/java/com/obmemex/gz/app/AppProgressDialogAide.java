package com.obmemex.gz.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One modal progress dialog at a time, with a message, a cancel tag that remembers whether the
 * user cancelled it, and a listener told when the user cancels it.
 */
public class AppProgressDialogAide {

	public interface ProgressDialogDismissListener {
		void onDismiss(DialogInterface dialog);
	}

	private ProgressDialog mDialog;
	private String mMessage;
	private Object mCancelTag;
	private Object mCanceledTag;
	private ProgressDialogDismissListener mDismissListener;

	public void showProgressDialog(Context context, boolean cancelable) {
		dismissProgressDialog();
		mCanceledTag = null;
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(mMessage);
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mCanceledTag = mCancelTag;
				if (mDismissListener != null) {
					mDismissListener.onDismiss(dialog);
				}
			}
		});
		mDialog.show();
	}

	/**
	 * Safe when no dialog is shown, and from any thread.
	 */
	public void dismissProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setCancelTag(Object tag) {
		mCancelTag = tag;
	}

	/**
	 * True when the user cancelled the last dialog while the tag was set.
	 */
	public boolean hasCanceled(Object tag) {
		return tag != null && tag == mCanceledTag;
	}

	public void setDismissListener(ProgressDialogDismissListener listener) {
		mDismissListener = listener;
	}
}
