/*
 * Banner ad view that loads its ad from a URL through the inherited loadAdUrl and counts the
 * loads. The last URL loaded is kept in the public static API_AD_BANNER.
 */
package com.obmemex.android.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.obmemex.android.ad.util.Logger;
import com.obmemex.android.ad.view.WebImageAdBannerView;

public class AdBannerView extends WebImageAdBannerView {

	private final static String TAG = AdBannerView.class.getSimpleName();
	/**
	 * Static, so every instance shares one count, and resetLoadCount on any instance clears it for
	 * all.
	 */
	private static int loadCount = 0;
	public static String API_AD_BANNER;

	public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdBannerView(Context context) {
		super(context);
	}

	public int getLoadCount() {
		return loadCount;
	}

	public void resetLoadCount() {
		loadCount = 0;
	}

	public void load(String url) {
		// A null or empty URL is ignored: no count, no load, and API_AD_BANNER keeps its old
		// value.
		if (url != null && url.length() != 0) {
			loadCount++;
			Logger.d(TAG, "ad banner reload");
			API_AD_BANNER = url;
			loadAdUrl(API_AD_BANNER);
		}
	}

}
