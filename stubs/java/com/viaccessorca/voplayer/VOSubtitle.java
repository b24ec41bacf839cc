/*
 * Stand-in for the video player SDK's subtitle (com.viaccessorca.voplayer.VOSubtitle): the text of
 * the cue on screen, kept as the UTF-8 bytes read from the .srt file.
 */
package com.viaccessorca.voplayer;

import java.io.UnsupportedEncodingException;

public class VOSubtitle {
	private final byte[] text;

	VOSubtitle(byte[] text) {
		this.text = text;
	}

	public String getText() throws UnsupportedEncodingException {
		return new String(text, "UTF-8");
	}
}
