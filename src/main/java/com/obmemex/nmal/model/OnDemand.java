package com.obmemex.nmal.model;

/**
 * Holds OnDemandEpisode, the episode an OnDemandCheckout is for; the on-demand catalogue is VOD.
 */
public class OnDemand {
	public static void initInstance() {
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
