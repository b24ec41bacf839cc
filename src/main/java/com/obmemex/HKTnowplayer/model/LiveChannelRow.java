/*
 * Holds one row of a live channel list: a section heading named by channelSectionName when data is
 * null, otherwise a channel entry that carries its catalog data.
 */
package com.obmemex.HKTnowplayer.model;

import com.obmemex.nmal.model.LiveCatalog;

public class LiveChannelRow {
	private String channelSectionName;
	private LiveCatalog.LiveCatalogChannelData data;

	public String getChannelSectionName() {
		return channelSectionName;
	}

	public void setChannelSectionName(String channelSectionName) {
		this.channelSectionName = channelSectionName;
	}

	public LiveCatalog.LiveCatalogChannelData getData() {
		return data;
	}

	public void setData(LiveCatalog.LiveCatalogChannelData data) {
		this.data = data;
	}

	public boolean isChannelSection() {
		return data == null;
	}

}
