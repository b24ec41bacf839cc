/*
 * Adapts Android's RemoteViews to the NotificationRemoteView interface but keeps no notification
 * state: every setter discards its argument and every getter returns 0 or null, whatever was set
 * before.
 */
package com.obmemex.HKTnowplayer.notification;

import android.widget.RemoteViews;

import com.obmemex.common.notification.layout.NotificationRemoteView;

import java.util.Date;

public class MyRemoteView extends RemoteViews implements NotificationRemoteView{

	public MyRemoteView(String packageName, int layoutId) {
		super(packageName, layoutId);
	}

	@Override
	public void setIcon(int resId) {

	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public void setTitle(String title) {

	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void setContent(String content) {
	}

	@Override
	public String getContent() {
		return null;
	}

	@Override
	public void setDateTime(Date dateTime) {
	}

	@Override
	public Date getDateTime() {
		return null;
	}



}
