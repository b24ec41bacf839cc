/*
 * Holds one row of a programme-guide list: a section heading when data is null, otherwise a guide
 * entry whose LiveDetailData supplies its content.
 */
package com.obmemex.HKTnowplayer.model;

import com.obmemex.nmal.model.LiveDetail;

public class LiveDetailEPGRow {
	private String epgSectionName;
	private LiveDetail.LiveDetailData data;

	public String getEpgSectionName() {
		return epgSectionName;
	}

	public void setEpgSectionName(String epgSectionName) {
		this.epgSectionName = epgSectionName;
	}

	public LiveDetail.LiveDetailData getData() {
		return data;
	}

	public void setData(LiveDetail.LiveDetailData data) {
		this.data = data;
	}

	public boolean isEPGSection() {
		return data == null;
	}

}
