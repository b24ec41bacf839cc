package com.obmemex.common.notification.eventlistener;

import android.content.Context;

import com.obmemex.common.notification.NotificationMessage;

/**
 * Called instead of opening the starting class when the user presses the view button of a
 * notification dialog.
 */
public interface NotificationDialogOnViewButtonClickListener {
	void onClick(Context context, NotificationMessage message);
}
