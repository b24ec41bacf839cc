/*
 * Shows a web page listing related apps inside a transparent WebView and hands app links off to
 * Android. onCreateView inflates the layout and keeps the WebView, and onActivityCreated then
 * configures it, puts the current language into the page URL and loads it. A custom WebViewClient
 * catches "intent:" links. onDestroyView detaches and destroys the WebView.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.util.LanguageHelper;

import java.net.URISyntaxException;

public class NowFamilyAppFragment extends BaseFragment{
	private String TAG = NowFamilyAppFragment.class.getSimpleName();

	/**
	 * Set in onCreateView and used by onActivityCreated and onDestroyView, so it must be non-null
	 * once the view exists.
	 */
	WebView webView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.now_familyapp_webview, container, false);
		webView = (WebView)view.findViewById(R.id.familyAppWebView);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Zero is a fully transparent colour, so the fragment's own background shows through the
		// page.
		webView.setBackgroundColor(0);
		webView.getSettings().setJavaScriptEnabled(true);
		
		String relatedAppURL = AppInfo.getRelatedAppURL();
		// Every "[lang]" placeholder becomes the lowercase current language; a current language of
		// "EN" turns "[lang]" into "en".
		relatedAppURL = relatedAppURL.replace("[lang]", LanguageHelper.getCurrentLanguage().toLowerCase());
		Log.d(TAG, " service notice URL: " + relatedAppURL);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Only "intent:" links are handled here; returning true stops the WebView loading
				// the link, while returning false lets it load the URL itself.
				if (url.startsWith("intent:")) {
					try {

						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						
						final PackageManager manager = getActivity().getPackageManager();
						// The app is only launched when the intent names a package and the
						// PackageManager has a launch intent for it.
						Intent appIntent = intent.getPackage() == null ? null : manager.getLaunchIntentForPackage(intent.getPackage());

						if (appIntent != null) {
							getActivity().startActivity(appIntent);
							return true;
						}
										// Look for a fallback URL.
						String browserFallbackUrl = intent.getStringExtra("browser_fallback_url");
										
						if (browserFallbackUrl != null) {
							Intent browserFallBackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserFallbackUrl));
							getActivity().startActivity(browserFallBackIntent);
							return true;
						}
		   			// Open the Play Store.			
						Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(
								Uri.parse("market://details?id=" + intent.getPackage()));
						// The store page is opened only if some activity can handle it; otherwise
						// control falls through to return false.
						if (marketIntent.resolveActivity(manager) != null) {
								getActivity().startActivity(marketIntent);
								return true;
						}
							} 
						catch (URISyntaxException e) {
						} 
				}
				return false;
			}
		});

		webView.loadUrl(relatedAppURL);
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		if(webView != null){
			// The WebView is removed from its parent before destroy() so the view tree no longer
			// holds a destroyed view.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if(parent != null){
				parent.removeView(webView);
			}
			webView.destroy();
		}
			
	}
}
