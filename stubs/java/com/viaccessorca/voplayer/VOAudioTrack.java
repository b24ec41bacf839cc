/*
 * Stand-in for the video player SDK's audio track (com.viaccessorca.voplayer.VOAudioTrack): one
 * audio rendition of an HLS stream, as VOPlayer reads it from the master playlist.
 */
package com.viaccessorca.voplayer;

public class VOAudioTrack {
	private final String name;
	boolean selected;

	VOAudioTrack(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean IsSelected() {
		return selected;
	}
}
