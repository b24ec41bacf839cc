package com.obmemex.gz.utils;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {

	/**
	 * Limits what a page shown in the app may do.
	 *
	 * @param noZoom no pinch or button zoom
	 * @param noLongClick no long-press menu or text selection
	 * @param noFileAccess no file:// or content:// access
	 * @param noFormData saves no form data or passwords
	 */
	public static void limitWebView(WebView webView, boolean noZoom, boolean noLongClick, boolean noFileAccess,
			boolean noFormData) {
		WebSettings settings = webView.getSettings();
		if (noZoom) {
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
		}
		if (noLongClick) {
			webView.setLongClickable(false);
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		}
		if (noFileAccess) {
			settings.setAllowFileAccess(false);
			settings.setAllowContentAccess(false);
		}
		if (noFormData) {
			settings.setSaveFormData(false);
		}
	}
}
