package com.obmemex.common.notification.eventlistener;

/**
 * Marks a listener kept by AppPushSetting for received notifications; nothing calls it.
 */
public interface ReceiveNotificationListener {
}
