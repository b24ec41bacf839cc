package com.obmemex.common.notification.layout;

import java.util.Date;

/**
 * A RemoteViews subclass that lays out a notification; the service fills it through these
 * setters.
 */
public interface NotificationRemoteView {
	void setIcon(int resId);

	int getIcon();

	void setTitle(String title);

	String getTitle();

	void setContent(String content);

	String getContent();

	void setDateTime(Date dateTime);

	Date getDateTime();
}
