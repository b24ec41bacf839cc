/*
 * Pairs a channel with its list of guide entries. When no channel is set, the object counts as a
 * section row, as isFullEPGSection reports, whatever fullEPG holds.
 */
package com.obmemex.HKTnowplayer.model;

import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveDetail;

import java.util.List;

public class LiveFullEPGData {
	private List<LiveDetail.LiveDetailData> fullEPG;
	private LiveCatalog.LiveCatalogChannelData channel;
	
	public List<LiveDetail.LiveDetailData> getFullEPG() {
		return fullEPG;
	}

	public void setFullEPG(List<LiveDetail.LiveDetailData> fullEPG) {
		this.fullEPG = fullEPG;
	}

	public boolean isFullEPGSection() {
		return channel == null;
	}

	public LiveCatalog.LiveCatalogChannelData getChannel() {
		return channel;
	}

	public void setChannel(LiveCatalog.LiveCatalogChannelData channel) {
		this.channel = channel;
	}

}
