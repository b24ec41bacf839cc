package com.obmemex.nmal.model;

/**
 * The former programme-guide store. Its data now lives in LiveDetail; Nmal.init still creates it.
 */
public class EPGData {
	private static EPGData instance;

	private EPGData() {
	}

	public static void initInstance() {
		if (instance == null) {
			instance = new EPGData();
		}
	}
}
