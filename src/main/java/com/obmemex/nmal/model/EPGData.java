package com.obmemex.nmal.model;

/**
 * Programme-guide placeholder: Nmal.init calls its initInstance, which does nothing; the guide is in LiveDetail.
 */
public class EPGData {
	public static void initInstance() {
	}
}
