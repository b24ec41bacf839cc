/*
 * Stand-in for the ad SDK (the client of an ad service that cannot be had here): one ad as the ad service answers it:
 * image URL, destination (where a click goes), action, and the URL its impression is reported to.
 */
package com.obmemex.android.ad.model;

public class AdContent {
	private final String image;
	private final String destination;
	private final String action;
	private final String impression;

	public AdContent(String image, String destination, String action, String impression) {
		this.image = image;
		this.destination = destination;
		this.action = action;
		this.impression = impression;
	}

	public String getImage() {
		return image;
	}

	public String getDestination() {
		return destination;
	}

	public String getAction() {
		return action;
	}

	public String getImpression() {
		return impression;
	}
}
