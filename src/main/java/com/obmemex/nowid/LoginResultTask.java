/*
 * Reads the WebView cookies stored for the given URL on a background thread and saves the
 * NOWSESSIONID value into the shared NowIDLoginStatus, while a progress dialog is shown. Back on
 * the UI thread it dismisses the dialog and asks WebTvApiRequest to update the session. It then
 * notifies the optional Callback when that request either answers or fails.
 */
package com.obmemex.nowid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.util.LanguageHelper;

public class LoginResultTask extends AsyncTask<String, Void, Void> {
	private static final String TAG = "com.obmemex.nowid.LoginResultTask";
	
	private Activity context;
	private ProgressDialog dialog;
	private Callback callback;
	
	public LoginResultTask(Activity context) {
		this.context = context;
	}
	
	/**
	 * The callback is read only when the session request answers, so clearing it before then stops
	 * the notification.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public void removeCallback() {
		setCallback(null);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(context, LanguageHelper.getLocalizedString("progress.dialog.nmal.title"), LanguageHelper.getLocalizedString("progress.dialog.nmal.message"), true);
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// Callers must pass at least two strings, since both params[0] and params[1] are read.
		String url = params[0];
		String htmlString = params[1];
		
		String cookieStr = CookieManager.getInstance().getCookie(url);
		// no cookies stored for this url
		if (cookieStr == null) {
			return null;
		}
		// The cookie string joins pairs with "; ". For example, "a=1; NOWSESSIONID=xyz" gives
		// "a=1" and "NOWSESSIONID=xyz". The name match ignores case, and the first match wins.
		String[] cookies = cookieStr.split("; ");

		for (String cookie : cookies) {
			String[] nameAndValue = cookie.split("=");
			if (nameAndValue[0].equalsIgnoreCase("NOWSESSIONID")) {
				// Stores the text between the first and any second "=" of the matching pair.
				NowIDLoginStatus.getInstance().setSecureCookie(nameAndValue[1]);
				break;
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		WebTvApiRequest webTvApiRequest = new WebTvApiRequest();
		webTvApiRequest.setCallback(new WebTvApiRequest.Callback() {

			@Override
			public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String message) {
				// Both outcomes notify the callback, so the caller resumes whether or not the
				// session update worked.
				if (callback != null) {
					callback.postExecuteFinished();
				}
			}

			@Override
			public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String result) {
				UpdateSessionResponseHandler handler = new UpdateSessionResponseHandler();
				handler.parseResponse(result);
				if (callback != null) {
					callback.postExecuteFinished();
				}
			}
		});
		webTvApiRequest.updateSession(false);

	}
	
	public static interface Callback {
		public void postExecuteFinished();
	}
}
