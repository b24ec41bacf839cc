package com.obmemex.common.notification.eventlistener;

import android.content.Context;

import com.obmemex.common.notification.NotificationMessage;

/**
 * Called when the user presses the cancel button of a notification dialog.
 */
public interface NotificationDialogOnCancelButtonClickListener {
	void onClick(Context context, NotificationMessage message);
}
