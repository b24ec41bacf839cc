package com.obmemex.nmal;

import android.content.Context;
import android.webkit.WebView;

import com.obmemex.nmal.model.EPGData;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveChannel;
import com.obmemex.nmal.model.LiveDetail;
import com.obmemex.nmal.model.OnDemand;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.nowid.sso.NowIdSSO;
import com.obmemex.nmal.nowid.sso.NowTVData;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.PreferenceHelper;

/**
 * Main class of the NMAL library. Some useful functions like init and 
 * initialization of child objects are done here.
 */
public class Nmal {
	/** Android application Context */
	public static Context context;

	public static String webViewUserAgent;
	
	public static String deviceId = "";

	/**
	 * Initialization function must be called first.
	 * @param _context Android application context
	 * @param deviceId device identifier
	 */
	public static void init(Context _context, String deviceId) {
		context = _context;
		Nmal.deviceId = deviceId;
		// Init base classes
		LanguageHelper.init(_context);
		PreferenceHelper.init(_context);
		
		LiveChannel.initInstance();
		EPGData.initInstance();
		OnDemand.initInstance();
		
		VOD.initInstance();
		LiveCatalog.initInstance();
		LiveDetail.initInstance();
		
		// This runs after context is set, because getWebViewUserAgent throws until then. An agent
		// cached by an earlier init is returned unchanged, so calling init again does not refresh
		// it.
		webViewUserAgent = getWebViewUserAgent();
	}
	
	/**
     * Returns the user agent string for web views, taken from the now ID
     * data if available, otherwise from the system's web view.
     * @return The cached web view user agent string
     */
    public static String getWebViewUserAgent() {
    	if (context == null) {
			throw new IllegalStateException("initNmal not yet called.");
		} else if (webViewUserAgent != null) {
			return webViewUserAgent;
		} else {
			try {
		    	NowTVData nowIdData = NowIdSSO.Factory.getInstance(
		    		context).getData();
		    	
		    	if (nowIdData != null) {
		    		webViewUserAgent = nowIdData.getUserAgent();
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is reached both when the lookup threw and when it produced no agent.
			if (webViewUserAgent == null) {
		    	webViewUserAgent = new WebView(context).getSettings()
						.getUserAgentString();
			}
			return webViewUserAgent;
		}
	}
	
	public static String getDeviceId() {
		return deviceId;
	}
}
