package com.obmemex.HKTnowplayer.model;

import com.obmemex.nmal.model.ProgramHighlight;

/**
 * Holds an episode together with a series title. The constructor stores both as given, including
 * null.
 */
public class ProgramHighlightItem {
	private String seriesTitle;
	private ProgramHighlight.EpisodeObject obj;

	public ProgramHighlightItem(String seriesTitle, ProgramHighlight.EpisodeObject obj) {
		this.seriesTitle = seriesTitle;
		this.obj = obj;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

	public void setSeriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
	}

	public ProgramHighlight.EpisodeObject getObj() {
		return obj;
	}

	public void setObj(ProgramHighlight.EpisodeObject obj) {
		this.obj = obj;
	}

}
