/*
 * Shows the service notice page in a WebView, choosing an English or Chinese URL by app locale.
 * The AppInfo URL template has its "[lang]" placeholder replaced by "" or "-zh" and gets a random
 * "?t=" query so the page is fetched fresh. The client passes "tel:" links to the dialer and
 * swallows "js2objc:" links. It also clears history when either entry page finishes, so back
 * presses stop at the entry page. A locale change reloads the matching entry URL.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.app.AppLocaleAide;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.utils.WebViewUtils;
import com.obmemex.nmal.appdata.AppInfo;

import java.util.Random;

public class FAQFragment extends BaseFragment {
	private WebView webView;
	
	private boolean requestClearHistory;
	private String url;
	private String url_en;
	private String url_zh;

	private static final String TAG = FAQFragment.class.getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return createOrRetrieveFragmentView(inflater, container, R.layout.faq_fragment);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(super.isFragmentRecreatedWithHoldView()){
			return;
		}
		webView = (WebView)this.getView().findViewById(R.id.faqWebView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new FaqWebViewClient());
		WebViewUtils.limitWebView(webView, true, true, true, true);
		url = AppInfo.getServiceNoticeURL();
		Log.d(TAG," service notice URL: "+ url);
		// With no URL from AppInfo nothing loads, and url_en and url_zh stay null.
		if(url != null){
			// For a template ending "notice[lang].html" this gives "notice.html?t=N" and
			// "notice-zh.html?t=M". Both are built once, so a locale switch reloads the same query
			// value.
			url_en = url.replace("[lang]", "") + "?t=" + new Random().nextInt();
			url_zh = url.replace("[lang]", "-zh") + "?t=" + new Random().nextInt();
			if(AppLocaleAide.isAppLocaleEn(getActivity())){
				webView.loadUrl(url_en);
			}else{
				webView.loadUrl(url_zh);
			}
		}
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public boolean onHostActivityBackPressed() {
		// Returning true consumes the back press while the page has history; false lets the host
		// handle it.
		if (webView.canGoBack()) {
			Log.d(TAG , "++++++webView.goBack to : +++" +webView.getUrl());
			webView.goBack();
			return true;
		}
		return false;
	}
	
	@Override
	public void onLocaleChanged() {
		super.onLocaleChanged();
		webView.clearView();
		if(AppLocaleAide.isAppLocaleEn(getActivity())){
			webView.loadUrl(url_en);
			Log.d(TAG, "load url_en = "+url_en);
		}else{
			webView.loadUrl(url_zh);
			Log.d(TAG, "load url_zh = "+url_zh);
		}
		
	}
	
	class FaqWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// ACTION_DIAL only fills in the dialer, and returning true keeps the WebView from
			// loading the link.
			if(url.startsWith("tel:")){
				Intent phoneNumberCallIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(phoneNumberCallIntent);
			   return true;
			} else if(url.startsWith("js2objc:")) {
				return true;
			}
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Matching the stored entry URLs makes the entry page the root of history.
			if (url.equalsIgnoreCase(url_en)|| url.equalsIgnoreCase(url_zh)) {
				view.clearHistory();
			} 
		}

	}
}
