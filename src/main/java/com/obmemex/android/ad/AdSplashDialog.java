/*
 * Shows one full-screen splash ad in a dialog that holds a WebView, with all state kept in static
 * fields. showSplashDialog builds the dialog, and a background task fetches the AdContent and
 * turns it into an HTML page with a single image. The image's onload calls the "Ad" JavaScript
 * bridge, which posts to mHandler. The handler then asks the page for the image's natural size and
 * sizes the dialog to it. Only after that does it show the dialog and fire the impression tag. The
 * close button, or dismissSplashDialog, stops the WebView, dismisses the dialog and calls the
 * listener.
 */
package com.obmemex.android.ad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obmemex.android.ad.common.GlobalInfo;
import com.obmemex.android.ad.model.AdContent;
import com.obmemex.android.ad.util.AdActionUtil;
import com.obmemex.android.ad.util.AdContentManager;
import com.obmemex.android.ad.util.Logger;

import java.util.Date;

public class AdSplashDialog {

	private final static String TAG = AdSplashDialog.class.getSimpleName();
	/**
	 * Written by createSplashDialog and read by the background task, so a later call changes what
	 * a pending task would fetch.
	 */
	private static String AD_URL = null;
	/**
	 * The dialog is created here but not shown; HANDLER_SHOW_AD shows it once the ad image has
	 * loaded.
	 */
	private static Dialog dialog;
	private static final String JavaScriptInterfaceName = "Ad";
	private static final int HANDLER_SHOW_AD = 0;
	private static final int HANDLER_CALL_RESIZE_AD = 1;
	private static final int HANDLER_RESIZE_DIALOG = 2;
	private static final int HANDLER_FIT_AD_WITH_WIDTH = 3;
	private static final int HANDLER_FIT_AD_WITH_HEIGHT = 4;
	private static final boolean DIALOG_AUTO_RESIZE = true;
	/**
	 * Set when the dialog is built, so the logged load time covers fetching, page load and
	 * resizing.
	 */
	private static long startTime;
	/**
	 * Kept for the resize step, which reads the display size when the image size is known.
	 */
	private static Context CONTEXT;
	private static WebView mWebView;
	private static AdSplashDialogCloseListener mAdSplashDialogCloseListener;
	/**
	 * Created when the class loads, so it is bound to that thread's Looper. The class must
	 * therefore first be used on a thread that has one, normally the main thread.
	 */
	private static Handler mHandler = new MainHandler();
	/**
	 * Written on the background thread and then read by the handler, the touch listener and the
	 * URL hook.
	 */
	private static AdContent adContent;

	private static class MainHandler extends Handler {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Also fires the impression tag when the dialog was already showing, so each of these
			// messages counts once.
			case HANDLER_SHOW_AD:
				Logger.d(TAG, "Splash Ad load time = " + (new Date().getTime() - startTime) + "ms");

				if (dialog != null) {
					try {
						if (dialog.isShowing() == false) {
							Logger.d(TAG, "Splash Ad dialog show");
							dialog.show();
						}
					} catch (Exception ex) {
						Logger.w(TAG, ex.getMessage());
					}
					try {
						if (mWebView != null && mWebView.getVisibility() != View.VISIBLE) {
							Logger.d(TAG, "Splash Ad dialog webview show");
							mWebView.setVisibility(View.VISIBLE);
						}
					} catch (Exception ex) {
						Logger.w(TAG, ex.getMessage());
					}
					// Fire impression tag
					AdActionUtil.performImpressionTag(adContent);
				} else
					Logger.e(TAG, "Error: Not exist Splash Ad dialog");
				break;
			case HANDLER_CALL_RESIZE_AD:
				if (mWebView != null) {
					// The page answers by calling Ad.resizeWebView with the image's natural size,
					// which in turn posts HANDLER_RESIZE_DIALOG.
					mWebView.loadUrl("javascript:" + JavaScriptInterfaceName + ".resizeWebView(document.getElementById('imgAd').naturalWidth, document.getElementById('imgAd').naturalHeight);");
				}
				break;
			// Example: on a 1080x1920 screen the box is 972x1536. A 600x400 image gives
			// roundHeight = round(972*0.667) = 648, which fits, so the box is 972x648. A 400x1000
			// image gives 2430, which is too tall. In that case the width becomes round(1536*0.4)
			// = 614 and the image is switched to fit_height.
			case HANDLER_RESIZE_DIALOG:
				try {
					Bundle data = msg.getData();
					int width = data.getInt("width");
					int height = data.getInt("height");
					Logger.d(TAG, "ad image width:" + width + " height:" + height);

					int screenWidth;
					int screenHeight;
					Display display = ((WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
						Point size = new Point();
						display.getSize(size);
						screenWidth = size.x;
						screenHeight = size.y;
					} else {
						screenWidth = display.getWidth();
						screenHeight = display.getHeight();
					}

					int dialogWidth = (int) (screenWidth * 0.9);
					int dialogHeight = (int) (screenHeight * 0.8);

					float heightRatio = (float) height / width;
					float dialogHeightRatio = dialogWidth * heightRatio;
					int roundHeight = Math.round(dialogHeightRatio);

					Logger.d(TAG, "ad screen width:" + dialogWidth + " height:" + dialogHeight);

					if (dialogHeight >= roundHeight) {
						dialogHeight = roundHeight;
					} else {
						// refit
						float widthRatio = (float) width / height;
						float dialogWidthRatio = dialogHeight * widthRatio;
						dialogWidth = Math.round(dialogWidthRatio);

						mHandler.sendEmptyMessage(HANDLER_FIT_AD_WITH_HEIGHT);
					}

					// The 200-pixel floor is applied after the ratio, so a very thin image ends up
					// in a box that no longer matches its shape.
					if (dialogWidth < 200)
						dialogWidth = 200;
					if (dialogHeight < 200)
						dialogHeight = 200;

					Logger.d(TAG, "ad new screen width:" + dialogWidth + " height:" + dialogHeight);

					if (DIALOG_AUTO_RESIZE) {
						// Reaches the content layout through the decor view's first child. Any
						// failure here, including a null dialog, is only logged.
						ViewGroup parent = (ViewGroup) dialog.getWindow().getDecorView();
						FrameLayout decorchild = (FrameLayout) parent.getChildAt(0);
						LinearLayout mLinearLayout = decorchild.findViewById(R.id.linearlayout);
						mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, dialogHeight, 1));
					}
				} catch (Exception ex) {
					Logger.e(TAG, "Error when resize ad");
					if (GlobalInfo.PRINTDEBUG)
						ex.printStackTrace();
				}
				// Sent whether or not resizing succeeded, so a layout error still shows the ad at
				// its default size.
				mHandler.sendEmptyMessage(HANDLER_SHOW_AD);
				break;
			case HANDLER_FIT_AD_WITH_WIDTH:
				if (mWebView != null) {
					// evaluateJavascript exists only from KitKat; older versions run the same
					// script as a javascript: URL.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
						mWebView.loadUrl("javascript:document.getElementById('imgAd').className = 'fit_width'");
					else
						mWebView.evaluateJavascript("document.getElementById('imgAd').className = 'fit_width'", null);
				}
				break;
			case HANDLER_FIT_AD_WITH_HEIGHT:
				if (mWebView != null) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
						mWebView.loadUrl("javascript:document.getElementById('imgAd').className = 'fit_height'");
					else
						mWebView.evaluateJavascript("document.getElementById('imgAd').className = 'fit_height'", null);
				}
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	public static Dialog createSplashDialog(Context context, String url) {
		// A null URL returns null, and showSplashDialog then stores that null as the current
		// dialog.
		if (url == null) {
			return null;
		}
		CONTEXT = context;
		AD_URL = url;
		// Building a new dialog overwrites the static WebView, context, URL and start time used by
		// the handler.
		Dialog mDialog = new Dialog(context, R.style.ad_dialog_noTitle);
		LinearLayout view = (LinearLayout) LinearLayout.inflate(context, R.layout.ad_splash_dialog, null);
		((Button) view.findViewById(R.id.btn_popupad_close)).setText(context.getString(R.string.ad_skip));
		startTime = new Date().getTime();

		view.findViewById(R.id.btn_popupad_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissSplashDialog();
			}
		});

		int screenWidth;
		int screenHeight;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		// Set Layout
		LinearLayout mLinearLayout = view.findViewById(R.id.linearlayout);
		// Starts at 90% of screen width and 80% of height; the resize step replaces this once the
		// image size is known.
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.9), (int) (screenHeight * 0.8), 1));
		mWebView = view.findViewById(R.id.wv_popupad_ad);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.setScrollBarStyle(8);
		mWebView.clearCache(true);
		mWebView.clearHistory();

		WebSettings setting = mWebView.getSettings();
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(true);
		setting.setJavaScriptEnabled(true);
		setting.setSupportMultipleWindows(false);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setGeolocationEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setDomStorageEnabled(true);

		// Add Java interface
		JavaScriptInterface jsInterface = new JavaScriptInterface();
		// Registered as "Ad", the name that both the generated img onload handler and the resize
		// script call.
		mWebView.addJavascriptInterface(jsInterface, JavaScriptInterfaceName);

		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// For a "chat" action the click runs on touch-down. It returns false, so the
				// WebView still receives the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& adContent != null && adContent.getAction() != null
						&& adContent.getAction().equalsIgnoreCase("chat")) {
					Logger.d(TAG, "onclick listener fot livechat action = chat");
					AdActionUtil.click(v.getContext(), adContent);
				}
				return false;
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.d(TAG, "splash click url:" + url);
				if (url == null) {
					return false;
				}
				if (adContent != null && adContent.getDestination() != null) {
					if (!AdActionUtil.click(view.getContext(), adContent)) {
						view.loadUrl(url);
					}
				}else{
					if(!AdActionUtil.click(view.getContext(), url)){
						view.loadUrl(url);
					}

				}
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// The ad page gets no location: nothing here asks the user.
				callback.invoke(origin, false, false);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Logger.d(TAG, "console: " + cm.lineNumber() + " - " + cm.message());
				return true; // true = message handled
			}

		});

		new AsyncTask<Object, Integer, String>() {

			@Override
			protected String doInBackground(Object... params) {

                // Runs off the main thread. When it returns null, the WebView is never loaded, so
                // the dialog is never shown.
                adContent = AdContentManager.getAdContent(AD_URL);

				if (adContent == null) {
					Logger.i(TAG, "No splash ad content");
					return null;
				}
				StringBuilder html = new StringBuilder();
				html.append("<!DOCTYPE html>");
				html.append("<html>");
				html.append("<head>");
				html.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\" />");
				html.append("<style type=\"text/css\">");
				html.append("body {height:100%; width:100%; padidng:0; margin:0; text-align:center}");
				html.append("img.fit_width {width:100%; vertical-align:middle;}");
				html.append("img.fit_height {position:absolute; height:100%; top:0; bottom:0; left:0; right:0; margin:auto;}");
				html.append("</style>");
				html.append("</head>");
				html.append("<body bgcolor=\"#000000\">");

				// The anchor wraps the image only when a destination exists, so only then does a
				// tap reach shouldOverrideUrlLoading.
				if (adContent.getDestination() != null
						&& adContent.getDestination().length() > 0) {
					html.append("<a href=\"" + TextUtils.htmlEncode(adContent.getDestination()) + "\">");
				}

				// Without an image there is no imgAd element and no onload callback, so the show
				// chain never starts.
				if (adContent.getImage() != null && adContent.getImage().length() > 0) {
					// Destination and image values are HTML-encoded so that quotes cannot break
					// out of the attributes.
					html.append("<img id=\"imgAd\" class=\"fit_width\" onload=\"" + JavaScriptInterfaceName + ".imageDownloadCompleted();\" src=\"" + TextUtils.htmlEncode(adContent.getImage()) + "\" />");
				}
				if (adContent.getDestination() != null
						&& adContent.getDestination().length() > 0) {
					html.append("</a>");
				}
				html.append("</body>");
				html.append("</html>");
				return html.toString();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// loadData without base64 treats its data as URL-encoded, so characters such
					// as '#' and '%' must be percent-encoded. A blank page is loaded first, before
					// the ad page.
					result = Uri.encode(result);
					mWebView.loadDataWithBaseURL(null, "<html></html>", "text/html", "utf-8", null);
					mWebView.loadData(result, "text/html", "utf-8");
					Logger.d(TAG, "load splash ad");
				}

				super.onPostExecute(result);
			}


		}.execute();

		mDialog.setContentView(view);
		return mDialog;
	}

	public static boolean isShowingSplashDialog() {
		return dialog != null && dialog.isShowing();
	}

	public static void showSplashDialog(Context context, String URL) {
		showSplashDialog(context, URL, null);
	}

	public static void showSplashDialog(Context context, String URL, AdSplashDialogCloseListener listener) {
		// While a dialog is showing it is kept and only the listener is replaced. Otherwise a new
		// dialog replaces the static one, even one still waiting for its image.
		if (isShowingSplashDialog() == false) {
			dialog = createSplashDialog(context, URL);
		}
		mAdSplashDialogCloseListener = listener;
	}

	public static void dismissSplashDialog() {
		// Dismiss splash dialog
		if (isShowingSplashDialog()) {
			Logger.d(TAG, "dismissSplashDialog");
			// Stops the WebView before dismissing, because stopSplashDialog checks
			// isShowingSplashDialog and would do nothing afterwards.
			if (mWebView != null)
				stopSplashDialog();
			dialog.dismiss();
			if (mAdSplashDialogCloseListener != null)
				mAdSplashDialogCloseListener.onClosed();

		}
	}

	public static void stopSplashDialog() {
		if (isShowingSplashDialog() && mWebView != null) {
			if (GlobalInfo.PRINTDEBUG)
				Logger.d(TAG, "stopSplashDialog");
			try {
				mWebView.stopLoading();
				// Calls WebView.onPause through reflection; any exception is printed and ignored.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
			} catch (Exception e) {
               e.printStackTrace();
			}
		}
	}

	private static class JavaScriptInterface {
		@JavascriptInterface
		public void imageDownloadCompleted() {
			Logger.d(TAG, "AdView imageCompleteded");
			mHandler.sendEmptyMessage(HANDLER_CALL_RESIZE_AD);
		}

		@JavascriptInterface
		public void resizeWebView(int width, int height) {
			if (mWebView != null) {
				Message msg = new Message();
				msg.what = HANDLER_RESIZE_DIALOG;
				Bundle data = new Bundle();
				data.putInt("width", width);
				data.putInt("height", height);
				msg.setData(data);
				mHandler.sendMessage(msg);

			}
		}
	}

	/**
	 * Called after dismissSplashDialog closes a showing dialog, whether closed by the skip button
	 * or by code.
	 */
	public interface AdSplashDialogCloseListener {
		public void onClosed();
	}
}
