package com.obmemex.nmal.model;

/**
 * The former on-demand catalogue, kept for OnDemandCheckout; VOD holds the catalogue now.
 */
public class OnDemand {
	private static OnDemand instance;

	private OnDemand() {
	}

	public static void initInstance() {
		if (instance == null) {
			instance = new OnDemand();
		}
	}

	public static class OnDemandEpisode {
		private final String episodeId;

		public OnDemandEpisode(String episodeId) {
			this.episodeId = episodeId;
		}

		public String getEpisodeId() {
			return episodeId;
		}
	}
}
