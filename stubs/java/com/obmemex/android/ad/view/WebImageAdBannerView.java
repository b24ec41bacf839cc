/*
 * Stand-in for the ad SDK (the client of an ad service that cannot be had here): a web view showing a slot's ad image,
 * linked to its destination; a click opens the destination.
 */
package com.obmemex.android.ad.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmemex.android.ad.model.AdContent;
import com.obmemex.android.ad.util.AdActionUtil;
import com.obmemex.android.ad.util.AdContentManager;

public class WebImageAdBannerView extends WebView {
	private AdContent adContent;

	public WebImageAdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WebImageAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebImageAdBannerView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return adContent != null ? AdActionUtil.click(view.getContext(), adContent) : AdActionUtil.click(view.getContext(), url);
			}
		});
	}

	/** Fetches the slot's ad in the background, then shows its image (or nothing when the slot has no ad). */
	public void loadAdUrl(final String url) {
		new AsyncTask<Void, Void, AdContent>() {
			@Override
			protected AdContent doInBackground(Void... params) {
				return AdContentManager.getAdContent(url);
			}

			@Override
			protected void onPostExecute(AdContent ad) {
				adContent = ad;
				StringBuilder html = new StringBuilder("<html><body style=\"margin:0\">");
				if (ad != null && ad.getImage() != null) {
					html.append("<a href=\"").append(TextUtils.htmlEncode(String.valueOf(ad.getDestination()))).append("\"><img src=\"")
							.append(TextUtils.htmlEncode(ad.getImage())).append("\" style=\"width:100%\" /></a>");
					AdActionUtil.performImpressionTag(ad);
				}
				loadDataWithBaseURL(null, html.append("</body></html>").toString(), "text/html", "utf-8", null);
			}
		}.execute();
	}
}
