/*
 * Pairs a series title with one episode object so that a list can show the episode under its
 * series. Both values come from the constructor and can be replaced later through the setters.
 */
package com.obmemex.HKTnowplayer.model;

import com.obmemex.nmal.model.ProgramHighlight;

public class ProgramHighlightItem {
	private String seriesTitle;
	private ProgramHighlight.EpisodeObject episode;

	public ProgramHighlightItem(String seriesTitle, ProgramHighlight.EpisodeObject episode) {
		this.seriesTitle = seriesTitle;
		this.episode = episode;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

	public void setSeriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
	}

	public ProgramHighlight.EpisodeObject getEpisode() {
		return episode;
	}

	public void setEpisode(ProgramHighlight.EpisodeObject episode) {
		this.episode = episode;
	}

}
