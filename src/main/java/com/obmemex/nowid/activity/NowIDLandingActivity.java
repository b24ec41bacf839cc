package com.obmemex.nowid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmemex.nowid.LoginResultTask;

import org.json.JSONArray;

/**
 * The account sign-in screen: the sign-in service's form in a WebView, in the language and with
 * the user agent of the extras "lang" and "userAgent". When a page reporting a successful login
 * has loaded, LoginResultTask keeps its session cookie and refreshes the session; then the screen
 * closes.
 */
public class NowIDLandingActivity extends Activity {

	public static final String LOGIN_URL = "https://id.videoservice.example/nowidform/login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		if (getIntent().getStringExtra("userAgent") != null) {
			webView.getSettings().setUserAgentString(getIntent().getStringExtra("userAgent"));
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				view.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						try {
							onPageLoaded(url, new JSONArray("[" + value + "]").getString(0));
						} catch (Exception e) {
						}
					}
				});
			}
		});
		webView.loadUrl(LOGIN_URL + "?lang=" + getIntent().getStringExtra("lang"));
	}

	/** A page holding the login result's SUCCESS status ends the sign-in; any other page stays. */
	void onPageLoaded(String url, String html) {
		if (!html.toUpperCase().contains("<STATUS>SUCCESS</STATUS>")) {
			return;
		}
		LoginResultTask task = new LoginResultTask(this);
		task.setCallback(new LoginResultTask.Callback() {
			@Override
			public void postExecuteFinished() {
				finish();
			}
		});
		task.execute(url, html);
	}
}
