package com.obmemex.common.notification;

import android.content.Context;

/**
 * <P>
 * The class author can define custom Notification (Notification bar and Notification dialog)
 * </P>
 *
 *
 */

public class CustomNotification {

    /**
     * Show custom notification bar
     *
     * @param context context
     * @param msg     NotificationMessage
     * @return "true" if you already handle with this situation, or "false" continue default handle.
     * Default "false"
     */
    public boolean showNotificationBar(Context context, NotificationMessage msg) {
        //Default circumstances
        return false;
    }

    /**
     * Show custom dialog
     *
     * @param context context
     * @param msg     NotificationMessage
     * @return "true" if you already handle with this situation, or "false" continue default handle.
     * Default "false"
     */
    public boolean showNotificationDialog(Context context, NotificationMessage msg) {
        //Default circumstances
        return false;
    }

}
