/*
 * Builds and sends the client's HTTP POST requests to the video service's web API and hands back
 * the raw responses. Each public request method first stores its request type in a shared field.
 * It then builds a URL from a configurable domain, an app id and a per-app version segment, fills
 * a JSON or form body from its arguments plus login and device state, and starts an AsyncHttpPost
 * through one of the executeAsyncPost helpers. The shared instance is the AsyncHttpCallback for
 * most of these requests and forwards each result or failure to its one registered Callback,
 * tagged with the most recently stored request type. The inner GetProductDetail, GetMachineName
 * and GetMyPlaylist classes send through the same helpers but receive, parse and report their own
 * replies. Domains, the client UUID and the callback are read when a request is built, so they
 * need to be set before the request methods are called.
 */
package com.obmemex.nmal.net;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.checkout.CheckoutConstants;
import com.obmemex.nmal.checkout.CheckoutFlowController;
import com.obmemex.nmal.model.PlayList;
import com.obmemex.nmal.model.ProductDetail;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.Utils;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpPost;
import com.obmemex.nmal.util.http.HttpRequestItem;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.NowIDVersionStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncHttpCallback itself, so the onSuccess and onFailure methods further down receive
 * the results of every request started with this object as the callback, which covers most request
 * methods here but not getAutoLoginToken or the inner classes.
 */
public class WebTvApiRequest implements AsyncHttpCallback {
    
	private static final String TAG = WebTvApiRequest.class.getSimpleName();
	
	/**
	 * Default API domain, and the value setAPIDomain falls back to. Most request URLs are built as
	 * domain + appId + "/" + version + "/" + operation, so a domain must end with a slash for the
	 * path to join correctly.
	 */
	public final static String URL_NEW_WEBTVAPI_URL = "https://api.videoservice.example/";
	/**
	 * Default host for getMobileId URLs; setHktMobile restores it when given a null or empty host.
	 */
	public final static String URL_HKT_GETMOBILEID_URL = "http://mobile.videoservice.example/";
	
	/**
	 * Fixed full endpoint URLs. Unlike the URLs assembled in the request methods they do not
	 * follow setAPIDomain, so unbindNowId posts to URL_NOWPLAYER_UNBIND whatever domain has been
	 * configured.
	 */
	public final static String URL_NOWPLAYER_UPDATE_SESSION = "https://api.videoservice.example/WebTVAPI/updateSession";
	public final static String URL_NOWPLAYER_GET_VOD_URL = "https://api.videoservice.example/WebTVAPI/getVodURL";
	public final static String URL_NOWPLAYER_GET_LIVE_URL = "https://api.videoservice.example/WebTVAPI/getLiveURL";
	public final static String URL_NOWPLAYER_ERROR_MESSAGE = "https://api.videoservice.example/mobile/playErrorMsg";
	public final static String URL_NOWPLAYER_CHECKOUT_SVOD = "https://api.videoservice.example/WebTVAPI/checkoutSVOD";
	public final static String URL_NOWPLAYER_UNBIND = "https://api.videoservice.example/mobile/unbind";
	public final static String URL_NOWPLAYER_VERIFYID = "https://api.videoservice.example/mobile/verifyID";
	/*
	 * For check Parental Lock Pin. 
	 */
	public final static String URL_NOWPLAYER_CHECK_PARENTAL_LOCK = "https://api.videoservice.example/WebTVAPI/checkParentalLock";		
	public final static String URL_NOWPLAYER_VERIFY_NOW_ID_PASSWORD = "https://api.videoservice.example/WebTVAPI/verifyNowIDPassword";
	public final static String URL_NOWPLAYER_CHECKOUT_SPECIAL_FEATURE = "https://api.videoservice.example/WebTVAPI/checkoutSpecialFeature";
	
	/**
	 * Stream format value sent under the format key by the live, VOD and checkout requests.
	 */
	private static final String VALUE_HLS = "HLS";
	
	/**
	 * Field names of the request bodies. Each constant is a JSON key or form field name expected
	 * by the server, and several requests send one value under two different keys, such as a PIN
	 * under both pin and PIN, or a channel number under both channelno and contentId.
	 */
	private final static String PARAM_UUID = "uuid";
	private final static String PARAM_FSA = "fsa";
	private final static String PARAM_NETPASS_ID = "npid";
	private final static String PARAM_CHANNEL_NO = "channelno";
	private final static String PARAM_COOKIE = "cookie";
	private final static String PARAM_DEVICE_ID = "deviceId";
	private final static String PARAM_AUDIO_CODE = "audioCode";
	private final static String PARAM_FORMAT = "format";
	private final static String PARAM_MOVIE_FORMAT = "movieFormat";
	/**
	 * pin and PIN are distinct keys because JSON keys are case-sensitive; the playback requests
	 * fill both with the same PIN code, while createParentalLockPin uses only the lower-case one.
	 */
	private final static String PARAM_MOBILE_PIN = "pin";
	private final static String PARAM_PIN = "PIN";
	private final static String PARAM_PRODUCT_ID_LIST = "productIdList";
	private final static String PARAM_PRODUCT_ID = "productId";
	private final static String PARAM_EYETOKEN = "eyeToken";
	private final static String PARAM_CASH_PRICE = "cashPrice";
	private final static String PARAM_CASH_POINT_PRICE = "cashPointPrice";
	private final static String PARAM_CASH_POINT_BALANCE = "cashPointBalance";
	/**
	 * The payment method is sent under the key purchaseType, whatever the Java name of the
	 * constant suggests.
	 */
	private final static String PARAM_PAYMENT_METHOD = "purchaseType";
	private final static String PARAM_CONTENT_ID = "contentId";
	private final static String PARAM_CONTENT_TYPE = "contentType";
	private final static String PARAM_VERSION = "version";
	private final static String PARAM_MODE = "mode";
	private final static String PARAM_MODULE_NAME = "moduleName";
	private final static String PARAM_DEVICE_TYPE = "deviceType";
	private final static String PARAM_FEATURE_ID = "featureId";
	private final static String PARAM_NOWID = "nowID";
	private final static String PARAM_OPERATOR = "operator";
	private final static String PARAM_BIND_PROFILE_TYPE = "bindProfileType";

	private final static String PARAM_PROFILE_ID = "profileId";
	private final static String PARAM_PROFILE_TYPE = "profileType";
	private final static String PARAM_PROFILE_VERSION = "profileVersion";
	private final static String PARAM_PROFILE_DEVICEID = "profileDeviceId";

	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_OLD_PIN = "oldPin";
	private static final String PARAM_LANGUAGE = "language";
	private static final String PARAM_ACTIVATIONMETHOD = "activationMethod";
	private static final String PARAM_GIFTCODE = "giftCode";
	private static final String PARAM_KEY = "key";

	
	
	private static final String PARAM_MSISDN = "msisdn";
	private static final String PARAM_MMP_PASSWORD = "mmpPassword";	

	/**
	 * input parameter for getLiveURLForCsl()
	 */
	private static final String PARAM_MOBILEID = "mobileId";

	/**
	 * Remark text sent by the WithMobile and ForCsl URL requests; those methods append a semicolon
	 * and any nonce mismatch note to it before sending.
	 */
	private static final String PARAM_REMARK = "remark";

	private static final String PARAM_SCHEDULE_ID = "scheduleId";
	private static final String PARAM_LIBRARY_ID = "libraryId";
	private static final String PARAM_STREAM_ID = "streamID";	

    private static final String PARAM_SERIES_ID = "seriesId";	

	private final static String PARAM_CLIENT_ID = "clientId";
	private final static String PARAM_DEVICE_NAME = "deviceName"; 
	
	/*
	 * Constants for Parental Lock
	 */
	private final static String PARAM_PARENTAL_LOCK_PIN = "ParentalLockPIN";
	/**
	 * Caller reference field present in most requests: the letter C followed by the current epoch
	 * milliseconds, e.g. C1234567890123. It changes every millisecond, so two requests built
	 * within the same millisecond carry the same reference.
	 */
	private final static String PARAM_CALLER_REFERENCE_NO = "callerReferenceNo";
	private final static String PARAM_CPID = "cpId";
	
	private final static String PARAM_INITIAL_EPISODE_PID = "initialEpisodePid";
	
	private final static String PARAM_CONTENT_PROVIDER_ID = "cpId";
	/**
	 * Labels which request a response belongs to. Each request method stores one value in
	 * nowPlayerRequestType before sending, and some values are shared by several methods: the
	 * getLiveUrl overloads, getLiveUrlWithMobile and getLiveUrlWithGiftCode all use GetLiveUrl,
	 * the three checkoutSpecialFeature variants use CheckoutSpecialFeature, and the three playlist
	 * form calls use PlayList.
	 */
	public enum WebTvApiRequestType {
    	UpdateSession,
    	CheckoutVod,
    	CheckoutLive,
    	CheckoutSVod,
    	GetErrorMessage,
    	Unbind,
    	GetLiveUrl,
    	GetVodUrl,
    	Bookmark,
    	VerifyNowIdPassword,
    	CheckoutSpecialFeature,
    	GetMobileId, RegisterGiftCode, ActivateGiftCode, ResendGiftCode, ValidateGiftCode, 
    	GetDownloadURL, AuthToPlay, GetTrailerURL, GetMTNVodUrl,
    	CheckCSLLogin,
    	getLiveURLForCsl,
    	getLiveURLForEye, //eye
    	getVodURLForCsl,
    	getVodURLForEye, //eye
    	getProgramStatus,
    	getMachineName,
    	getMyPlayList,
    	getProductDetail,
    	CheckoutVEPPV, //Video Engine
    	CheckoutVESVOD, //Video Engine
    	checkParentalLock,
    	PlayList,
    	createParentalLockPin, 
    	changeParentalLockPin, forgetParentalLockPin,
    	getParentalLockStatus,
    	getLiveChatUrl,
    	unbindProfile,
    	verifyID,
    	GetUpsPlayList,
    	PutUpsPlayList,
    	RemoveUpsPlayList
    };
    
    /**
     * Version 1.0 is sent by verifyNowIDPassword, checkoutVEPPVVideo, getMachineNameByUUID and
     * getCurrentPlayList.
     */
    public final static String NOWPLAYER_REQUEST_VERSION_1_0 = "1.0";
    
    /**
     * Version 3.0 is sent by updateSession, checkParentalLock, getMTNVodUrl, getDownloadURL and
     * authToPlay.
     */
    private final static String NOWPLAYER_REQUEST_VERSION = "3.0";
    
    /**
     * Key that the inner classes read from the response JSON; a value equal to SUCCESS in any
     * letter case counts as success, anything else is reported as a failure code.
     */
    private final static String RESPONSE_PARAM_RESPONSE_CODE = "responseCode";

    /**
     * Created lazily by getInstance; callers of getInstance share this one object and therefore
     * share its domains, UUID, nonce, callback and request-type fields.
     */
    private static WebTvApiRequest instance = null;
    /**
     * Base of most request URLs; changed by setAPIDomain and read each time a URL is built, so a
     * change affects only requests started afterwards.
     */
    private String apiDomain = URL_NEW_WEBTVAPI_URL;
    private String hktMobileDomain = URL_HKT_GETMOBILEID_URL;
    /**
     * Base for checkCSLLogin on apps 08 and 11, the ForCsl requests and getParentalLockStatus on
     * app 13. setHktMobileApi only ever replaces it with a non-empty value and never resets it to
     * this default.
     */
    private String hktMobileApiDomain = "https://mobile-api.videoservice.example/";
    /**
     * The single listener for replies to requests that use this object as their AsyncHttpCallback;
     * setting a new one replaces the old, so only one screen at a time receives results.
     */
    private Callback callback;
    /**
     * Type of the request started most recently. onSuccess and onFailure report this value, so
     * when two requests overlap the reply to the first is labelled with the type of the second.
     */
    private WebTvApiRequestType nowPlayerRequestType;
    /**
     * Set by getMobileId to C plus the current milliseconds and returned by getNonce; it stays
     * null until getMobileId is first called and is overwritten by every later call.
     */
    private String nonce = null;
    /**
     * Client id set through setUUID and sent as clientId or uuid. While it is null, JSONObject.put
     * removes the key instead of storing a value, so those fields are simply missing from the
     * body.
     */
    private String UUID;
    /**
     * The most recently started AsyncHttpPost from any helper, including the ones the inner
     * classes and getAutoLoginToken use; setCallback(null) cancels only this task, not earlier
     * ones still running.
     */
    private AsyncHttpPost currentAhp;
    /**
     * Flag recorded by updateSession and getMobileId from their argument.
     */
    private boolean isCheckout;

    /**
     * Listener for results: onResponseReceived gets the raw response body as text and onFailure
     * gets an error string, each together with the request type that was stored when the reply
     * arrived.
     */
    public interface Callback {
        void onResponseReceived(WebTvApiRequestType requestType, String response);
        void onFailure(WebTvApiRequestType requestType, String error);
    }
    
    /**
     * Passing null first cancels the request in flight and then drops the listener, so no reply
     * reaches the old listener afterwards; a non-null listener simply replaces the old one and
     * leaves any running request going, its reply then going to the new listener.
     */
    public void setCallback(Callback callback) {
    	if (callback == null) {
    		/* Trying to kill myself, shoot AsyncHttpPost first */
    		if (this.currentAhp != null) {
    			// cancel(true) allows AsyncTask to interrupt the worker thread; the reference
    			// stays in currentAhp, and cancelling an already cancelled task again has no
    			// further effect.
    			this.currentAhp.cancel(true);
    		}
    		this.callback = callback;
    	} else {
    		this.callback = callback;
    	}
    }
    
    public void removeCallback() {
    	setCallback(null); 
    }
    
    /**
     * synchronized so that two threads calling it for the first time at once cannot each create
     * their own instance; after the first call it always returns the same object.
     */
    public static synchronized WebTvApiRequest getInstance() {
        if (instance == null) {
            instance = new WebTvApiRequest();
        }
        return instance;
    }

    // =================================================================================================================
	// Public Method
	// =================================================================================================================

	public void setAPIDomain(String apiDomain) {
		// A null or empty value restores the default domain rather than keeping the previous one;
		// equalsIgnoreCase against an empty string is only an emptiness test.
		if (apiDomain != null && !apiDomain.equalsIgnoreCase("")) {
			this.apiDomain = apiDomain;
		} else {
			this.apiDomain = URL_NEW_WEBTVAPI_URL;
		}
	}

	public void setHktMobile(String host) {
		// Same rule as setAPIDomain: a null or empty host resets the getMobileId host to its
		// default.
		if (host != null && !host.equalsIgnoreCase("")) {
			hktMobileDomain = host;
		
		} else {
			hktMobileDomain = URL_HKT_GETMOBILEID_URL;
		}
	}

	public void setHktMobileApi(String host) {
		// Unlike the other two domain setters, null or empty input is ignored and the current host
		// is kept.
		if (host != null && !"".equals(host)) {
			hktMobileApiDomain = host;
		}
	}

    /**
     * Returns the nonce sent by the last getMobileId call, or null if it has never been called.
     */
    public String getNonce(){
		return nonce;
	}
    
    /**
     * methods used execute Post 
     * @param item
     */
	private HttpPost constructHttpPost(HttpRequestItem item) {
		// Builds a form-encoded POST: the content pairs become the url-encoded body and the header
		// list becomes request headers in list order. setHeader replaces the first header of the
		// same name, so a later duplicate in the list wins over an earlier one.
		HttpPost post = new HttpPost(item.getUrl());
		try {
			post.setEntity(new UrlEncodedFormEntity(item.getContents()));
			for (NameValuePair nvPair : item.getHttpHeaderList()) {
				post.setHeader(nvPair.getName(), nvPair.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an encoding failure the method returns null when a callback is registered; with
			// no callback it falls through and returns the post without a body.
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return null;
			}
		}
		return post;
	}

	/**
     * methods used execute Post, sending the contents as a JSON string
     * @param item
     */
	private HttpPost constructJSONHttpPost(HttpRequestItem item) {
		// Same as constructHttpPost except that the content pairs become one flat JSON object sent
		// as a string entity. Every value is a string, and a name repeated in the list keeps only
		// its last value, because put replaces the earlier mapping.
		HttpPost post = new HttpPost(item.getUrl());
		JSONObject json = new JSONObject();
		try {
			String value = "";
				for(NameValuePair pair :item.getContents()){
					value= pair.getValue();
					// Null is mapped to an empty string so the key is still present; putting null
					// would remove the key from the object instead.
					if(value==null||"".equals(value)){
						value = "";
					}
					json.put(pair.getName(), value);

				}
			post.setEntity(new StringEntity(json.toString()));
			for (NameValuePair nvPair : item.getHttpHeaderList()) {
				post.setHeader(nvPair.getName(), nvPair.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return null;
			}
		}
		return post;
	}

	/**
	 * Adds a form content type and the WebView user agent, wires the new task to this object as
	 * callback and records it in currentAhp before the post is built, so removeCallback can cancel
	 * it from this point on.
	 */
	private void executeAsyncPost(HttpRequestItem item) {
		item.addHttpHeader("Content-Type", "application/x-www-form-urlencoded");
		item.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
		AsyncHttpPost post = new AsyncHttpPost();
		currentAhp = post;
		HttpPost httpPost = constructHttpPost(item);
		post.setCallback(this);
		post.setCancelDelay();
		// From Honeycomb on, AsyncTask.execute runs tasks one after another, so executeOnExecutor
		// with the thread pool is used to let several requests run at the same time; earlier
		// releases use plain execute.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			post.execute(httpPost);
		} else {
			post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpPost);
		}
	}

	/**
	 * 
	 * @param item
	 */
	private void executeAsyncPostJSON(HttpRequestItem item) {
		// Used by updateSession and verifyNowIDPassword. It differs from executeAsyncPost only in
		// building the body with constructJSONHttpPost, so the form pairs reach the server as a
		// JSON object of strings.
		item.addHttpHeader("Content-Type", "application/x-www-form-urlencoded");
		item.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
		AsyncHttpPost post = new AsyncHttpPost();
		currentAhp = post;
		HttpPost httpPost = constructJSONHttpPost(item);
		post.setCallback(this);
		post.setCancelDelay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			post.execute(httpPost);
		} else {
			post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpPost);
		}
	}
	
	/**
	 * URL and JSON body for the RequestItem overload of executeAsyncPostJSON below. The URL starts
	 * empty and the body null; each request method fills both before sending, and a body left null
	 * means the POST goes without one.
	 */
	private class RequestItem {
		String url;
		JSONObject json;
		public RequestItem() {
			url = "";
			json = null;
		}
	}


	/**
	 * 
	 * @param item
	 * @param callback
	 * @return
	 */
	private AsyncHttpPost executeAsyncPostJSON(RequestItem item, AsyncHttpCallback callback) {
		// Sends item.json as an application/json body to item.url with the given callback. That
		// callback is this object for most methods, the inner class instance for the inner classes
		// and the caller's own object for getAutoLoginToken. The started task is returned so
		// callers can adjust its timeout and cancellation.
		AsyncHttpPost ahp = new AsyncHttpPost();
		currentAhp = ahp;
		HttpPost httpPost = new HttpPost(item.url);
		httpPost.addHeader("Content-Type", "application/json");
		httpPost.addHeader("User-Agent", Nmal.getWebViewUserAgent());
		try {
			// With a null json the POST is sent with no entity at all.
			if (item.json != null) {
				httpPost.setEntity(new StringEntity(item.json.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an encoding failure the method returns null without starting the task, but only
			// when the outer callback is registered; otherwise the POST is sent without a body.
			if (this.callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return null;
			}
		}
			ahp.setCallback(callback);
			ahp.setCancelDelay();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ahp.execute(httpPost);
		
			} else {
				ahp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpPost);
			}
			return ahp;
	}
	
	/**
     * call update session
     * cookie == secure cookie
     */
    public void updateSession(boolean isCheckout) {
    	
    	// Records the checkout flag, then picks the session-update URL. App ids not listed below
    	// keep the default WebTVAPI/updateSession path on apiDomain.
    	this.isCheckout = isCheckout;
    	nowPlayerRequestType = WebTvApiRequestType.UpdateSession;
    	HttpRequestItem request = new HttpRequestItem();
  		request.setUrl(apiDomain + "WebTVAPI/updateSession");
		// The ifs are independent and run in order, so a later match would override an earlier
		// one; since the app ids compared are all different, at most one applies. For example app
		// id 01 gives apiDomain + 01/3/updateSession and app id 10 gives apiDomain +
		// 10/6/updateSession.
		if ("03".equals(AppInfo.getAppId())) {
			request.setUrl(apiDomain + AppInfo.getAppId() + "/7" + "/updateSession");
		}
		if("01".equals(AppInfo.getAppId())) {
			request.setUrl(apiDomain + AppInfo.getAppId() + "/3" + "/updateSession");
		}
		if("11".equals(AppInfo.getAppId()) || "08".equals(AppInfo.getAppId())){
			request.setUrl(apiDomain + AppInfo.getAppId() + "/5" + "/updateSession");
		}

  		if ("10".equals(AppInfo.getAppId())) {
  			request.setUrl(apiDomain + AppInfo.getAppId() + "/6" + "/updateSession");
  		}

  		// For p3 and 12 the URL is built on the default domain constant with the 11/2 path, so
  		// these two ignore any domain set through setAPIDomain.
  		if ("p3".equals(AppInfo.getAppId()))
			request.setUrl(URL_NEW_WEBTVAPI_URL + "11" + "/2" + "/updateSession");

		if ("12".equals(AppInfo.getAppId()))
			request.setUrl(URL_NEW_WEBTVAPI_URL + "11" + "/2" + "/updateSession");

		if("13".equals(AppInfo.getAppId()))
			request.setUrl(apiDomain + "13" + "/1" + "/updateSession");

		// Form pairs rather than JSON; executeAsyncPostJSON turns them into a flat JSON object
		// whose values are all strings.
		request.addContent(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
		request.addContent("version", NOWPLAYER_REQUEST_VERSION);
		request.addContent(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
		// profileId carries the same secure cookie value as the cookie field, and profileDeviceId
		// carries the device id from Nmal.
		request.addContent(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
		request.addContent(PARAM_PROFILE_TYPE, "NOW");
		request.addContent(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
		request.addContent(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
		executeAsyncPostJSON(request);
    }
    
     /**
      * Creates a fresh nonce and stores it in the field so getNonce returns exactly the value sent
      * with this request; the flag and the request type are stored before anything is sent.
      */
     public void getMobileId(boolean isCheckout,String appId) {
    	this.isCheckout = isCheckout;
    	nowPlayerRequestType = WebTvApiRequestType.GetMobileId;
    	nonce = "C" + java.util.Calendar.getInstance().getTimeInMillis();
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// Version 2 path for every app id except 12, which uses version 1; the host is
    	// hktMobileDomain, not apiDomain, so setHktMobile controls where this goes.
    	item.url = hktMobileDomain + appId + "/2/getMobileId";
    	if("12".equals(appId)) {
			item.url = hktMobileDomain + appId + "/1/getMobileId";
		}
    	try {
    		feedJson.put("nonce", nonce);
    		// The caller reference comes from a second clock read, so its number can be a
    		// millisecond or more later than the one inside the nonce.
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    	} catch (JSONException e) {
    		// JSONObject.put throws only for a null key or a non-finite number, and neither can
    		// occur with these constant keys and string values.
    		e.printStackTrace();
    		// If a callback is registered the method returns without sending and without notifying
    		// it; with no callback the partly built body is still sent. The same pattern follows
    		// every body builder in this class.
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
     
     /**
      * call api checkCSLLogin
      */
     public void checkCSLLogin(String msisdn, String mmpPassword,String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.CheckCSLLogin;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// Version 1 on apiDomain by default; apps 08 and 11 switch both host and version, e.g. 08
		// gives hktMobileApiDomain + 08/2/checkCSLLogin.
		item.url = apiDomain + appId + "/1" + "/checkCSLLogin";

		if("08".equals(appId) || "11".equals(appId)){
			item.url = hktMobileApiDomain + appId + "/2" + "/checkCSLLogin";
		}
    	
    	try {
    		// msisdn and mmpPassword are sent as given; a null argument makes put drop that key
    		// rather than send an empty value.
    		feedJson.put(PARAM_MSISDN, msisdn);
    		feedJson.put(PARAM_MMP_PASSWORD, mmpPassword);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
     }
     
     public void registerGiftCode(String msisdn, String email, String activationMethod, final String appID) {
    	nowPlayerRequestType = WebTvApiRequestType.RegisterGiftCode;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	item.url = apiDomain + appID + "/1" + "/registerGiftCode";
    	
    	try {
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		// msisdn and email are each sent only when non-empty, so the caller may leave either
    		// one blank and only the other is sent.
    		if (msisdn != null && !"".equals(msisdn)) {
    			feedJson.put(PARAM_MSISDN, msisdn);
    		}
    		if (email != null && !"".equals(email)) {
	    		feedJson.put(PARAM_EMAIL, email);
    		}
    		feedJson.put(PARAM_ACTIVATIONMETHOD, activationMethod);
    		// Any current language whose upper-case form contains EN selects en_us, e.g. en or
    		// en_GB; anything else, e.g. zh_HK, selects zh_tw.
    		if (LanguageHelper.getCurrentLanguage().toUpperCase().contains("EN")) {
    			feedJson.put(PARAM_LANGUAGE, "en_us");
    		} else {
    			feedJson.put(PARAM_LANGUAGE, "zh_tw");
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
     }
     
     public void activateGiftCode(String key, String giftCode, final String appID) {
    	nowPlayerRequestType = WebTvApiRequestType.ActivateGiftCode;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// All gift-code calls use the version 1 path on apiDomain for the given app id, with no
		// app-specific overrides.
		item.url = apiDomain + appID + "/1" + "/activateGiftCode";
		
		try {
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_KEY, key);
			feedJson.put(PARAM_GIFTCODE, giftCode);
			if (LanguageHelper.getCurrentLanguage().toUpperCase().contains("EN")) {
				feedJson.put(PARAM_LANGUAGE, "en_us");
			} else {
				feedJson.put(PARAM_LANGUAGE, "zh_tw");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
     }

    public void resendGiftCode(String key, final String appID) {
    	// Resending needs only the key; the language is chosen the same way as in
    	// registerGiftCode.
    	nowPlayerRequestType = WebTvApiRequestType.ResendGiftCode;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	item.url = apiDomain + appID + "/1" + "/resendGiftCode";
    	
    	try {
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put(PARAM_KEY, key);
    		if (LanguageHelper.getCurrentLanguage().toUpperCase().contains("EN")) {
    			feedJson.put(PARAM_LANGUAGE, "en_us");
    		} else {
    			feedJson.put(PARAM_LANGUAGE, "zh_tw");
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
    }

    public void validateGiftCode(String key, String giftCode, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.ValidateGiftCode;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// Unlike the other gift-code calls, validation sends no language field.
    	item.url = apiDomain + appId + "/1" + "/validateGiftCode";
    	
    	try {
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put(PARAM_KEY, key);
    		feedJson.put(PARAM_GIFTCODE, giftCode);
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
    }

	/**
	 * Form request to the fixed unbind URL, independent of apiDomain, identifying the account by
	 * its fsa and netpass id from the login state.
	 */
	public void unbindNowId() {
    	nowPlayerRequestType = WebTvApiRequestType.Unbind;
    	HttpRequestItem request = new HttpRequestItem();
		request.setUrl(URL_NOWPLAYER_UNBIND);
    	request.addContent(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    	request.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
    	request.addContent(PARAM_NETPASS_ID, NowIDLoginStatus.getInstance().getNetpassId());
    	executeAsyncPost(request);
    }
	
	/**
	 * JSON variant of unbinding on the per-app path. It uses the same Unbind type as unbindNowId,
	 * so a listener cannot tell from the type which of the two answered.
	 */
	public void unbind(String appId) {
		nowPlayerRequestType = WebTvApiRequestType.Unbind;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// Version by app id: 03 gives 7, 08 or 11 gives 5, anything else 1; e.g. 11 gives
		// apiDomain + 11/5/unbind.
		int version = 1;
		if("03".equals(appId)) {
			version = 7;
		}else{
			if("08".equals(appId) || "11".equals(appId)){
				version = 5;
			}
		}
		item.url = apiDomain + appId + "/" + version + "/unbind";

		try {
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
			feedJson.put(PARAM_NETPASS_ID, NowIDLoginStatus.getInstance().getNetpassId());
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
	}
    
    /**
     * Requests the live stream URL of a channel without a PIN.
     * @param channelno
     * @param deviceId
     * @param audioId
     * @param appId
     */
    public void getLiveUrl(String channelno, String deviceId, String audioId, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.GetLiveUrl;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// Version 1 by default; 08, 11 and 01 use 5, 03 uses 6 and 13 uses 3, e.g. 13 gives
		// apiDomain + 13/3/getLiveURL.
		item.url = apiDomain + appId + "/1" + "/getLiveURL";
		if("08".equals(appId) || "11".equals(appId)){
			item.url = apiDomain + appId + "/5" + "/getLiveURL";
		}else if("01".equals(appId)){
			item.url = apiDomain + appId + "/5" + "/getLiveURL";
		}else if("03".equals(appId)){
			item.url = apiDomain + appId + "/6" + "/getLiveURL";
		}else if("13".equals(appId)){
			item.url = apiDomain + appId + "/3" + "/getLiveURL";
		}

		try {
			// The channel number is sent twice, once as channelno and once as contentId with
			// contentType Channel.
			feedJson.put(PARAM_CHANNEL_NO, channelno);
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put("mode", "prod");
			feedJson.put(PARAM_DEVICE_ID, deviceId);
			feedJson.put(PARAM_AUDIO_CODE, audioId);
			// Both PIN keys are sent as empty strings rather than left out, so the server sees
			// them present but blank.
			feedJson.put(PARAM_PIN, "");
			feedJson.put(PARAM_MOBILE_PIN, "");
			feedJson.put(PARAM_FORMAT, VALUE_HLS);
			feedJson.put(PARAM_CONTENT_ID, channelno);
			feedJson.put(PARAM_CONTENT_TYPE, "Channel");
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
			feedJson.put(PARAM_CLIENT_ID, UUID);
            // deviceType is the fixed WEB_ANDROID here, while the gift-code, Eye and CSL variants
            // send Utils.getDeviceType().
            feedJson.put(PARAM_DEVICE_TYPE, "WEB_ANDROID");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
	}
    
    public void getLiveUrl(String channelno, String deviceId, String audioId, String appId, String pinCode) {
    	// Same body as the four-argument overload, except that pinCode fills both PIN keys.
    	nowPlayerRequestType = WebTvApiRequestType.GetLiveUrl;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	item.url = apiDomain + appId + "/1" + "/getLiveURL";
		if("08".equals(appId) || "11".equals(appId)){
			item.url = apiDomain + appId + "/5" + "/getLiveURL";
		}else if("01".equals(appId)){
			item.url = apiDomain + appId + "/5" + "/getLiveURL";
		}else if("03".equals(appId)){
			// App 03 maps to version 7 here but to version 6 in the overload without a PIN; the
			// other app ids get the same versions in both overloads.
			item.url = apiDomain + appId + "/7" + "/getLiveURL";
		}else if("13".equals(appId)){
			item.url = apiDomain + appId + "/3" + "/getLiveURL";
		}
	
    	    	
    	try {
    		feedJson.put(PARAM_CHANNEL_NO, channelno);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put("mode", "prod");
    		feedJson.put(PARAM_DEVICE_ID, deviceId);
    		feedJson.put(PARAM_AUDIO_CODE, audioId);
    		feedJson.put(PARAM_PIN, pinCode);
    		feedJson.put(PARAM_MOBILE_PIN, pinCode);
    		feedJson.put(PARAM_FORMAT, VALUE_HLS);
    		feedJson.put(PARAM_CONTENT_ID, channelno);
    		feedJson.put(PARAM_CONTENT_TYPE, "Channel");
    		feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put(PARAM_PROFILE_TYPE, "NOW");
    		feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
    		feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
    		feedJson.put(PARAM_CLIENT_ID, UUID);
            feedJson.put(PARAM_DEVICE_TYPE, "WEB_ANDROID");
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * Requests the live stream URL with a remark and, when the nonce matches, the mobile id
     * @param channelNo
     * @param deviceId
     * @param audioId
     * @param appId
     * @param pinCode
     * @param remark
     * @param nonceMatch
     * @param mobileId
     * @param operator
     */
    public void getLiveUrlWithMobile(String channelNo, String deviceId, String audioId, 
    		String appId, String pinCode, String remark, CheckoutFlowController.NonceMatch nonceMatch, String mobileId, String operator) {
    	nowPlayerRequestType = WebTvApiRequestType.GetLiveUrl;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// A NonceMatch that reports a mismatch blanks mobileId and operator so they are not sent,
    	// and keeps a note with both nonces for the remark; a null NonceMatch is treated as a
    	// match and leaves everything as passed.
    	String nonceLog = "";
    	/*
    	 * Nonce not match, wipe out mobileId and operator
    	 */
    	if (nonceMatch != null && !nonceMatch.isMatch()) {
    		nonceLog = " Nonce does not Matched" + nonceMatch.getMyNonce() + " : " + nonceMatch.getInNonce(); 
    		Log.d(TAG, nonceLog);
    		mobileId = "";
    		operator = "";
    	}
    	
    	// Version 3 by default and version 1 for app 12; the branch for 13 yields the same version
    	// 3 path as the default.
    	item.url = apiDomain + appId + "/3" + "/getLiveURL";
		if("12".equals(appId)){
			item.url = apiDomain + appId + "/1" + "/getLiveURL";
		}else if("13".equals(appId)){
			item.url = apiDomain + appId + "/3" + "/getLiveURL";
		}
		try {
    		feedJson.put(PARAM_CHANNEL_NO, channelNo);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put("mode", "prod");
    		feedJson.put(PARAM_DEVICE_ID, deviceId);
    		feedJson.put(PARAM_AUDIO_CODE, audioId);
    		feedJson.put(PARAM_PIN, pinCode);
    		feedJson.put(PARAM_MOBILE_PIN, pinCode);
    		feedJson.put(PARAM_FORMAT, VALUE_HLS);
    		// The remark is always followed by a semicolon and the nonce note, e.g. remark abc
    		// with matching nonces gives abc; and a null remark gives null; because string
    		// concatenation prints null as text.
    		feedJson.put(PARAM_REMARK, remark + ";" + nonceLog);
    		// mobileId and operator are sent together and only when mobileId is still non-empty
    		// after the nonce check.
    		if (mobileId != null && !"".equals(mobileId)) {
    			feedJson.put(PARAM_MOBILEID, mobileId);
    			feedJson.put(PARAM_OPERATOR, operator);
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * Requests the live stream URL with a gift code
     * @param channelNo
     * @param deviceId
     * @param key
     * @param giftCode
     * @param appId
     */
    public void getLiveUrlWithGiftCode(String channelNo, String deviceId, 
    		String key, String giftCode, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.GetLiveUrl;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	item.url = apiDomain + appId + "/1" + "/getLiveURL";
    	// This body carries the key and gift code and no cookie or profile fields; the URL is
    	// always version 1 on apiDomain.
    	try {
    		feedJson.put(PARAM_CHANNEL_NO, channelNo);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put("mode", "prod");
    		feedJson.put(PARAM_DEVICE_ID, deviceId);
    		feedJson.put(PARAM_KEY, key);
    		feedJson.put(PARAM_GIFTCODE, giftCode);
    		feedJson.put(PARAM_FORMAT, VALUE_HLS);
    		feedJson.put(PARAM_DEVICE_TYPE, Utils.getDeviceType());
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * 
     * @param contentId
     * @param deviceId
     * @param contentType
     * @param appId
     * @param pinCode
     * @param remark
     * @param nonceMatch
     * @param mobileId
     * @param operator
     */
    public void getLiveUrlForCsl(String contentId, String deviceId, String contentType, 
    		String appId, String pinCode, String remark, CheckoutFlowController.NonceMatch nonceMatch, String mobileId, String operator) {
    	nowPlayerRequestType = WebTvApiRequestType.getLiveURLForCsl;		    		
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	String nonceLog = "";
    	if (nonceMatch != null && !nonceMatch.isMatch()) {
    		nonceLog = " Nonce does not Matched" + nonceMatch.getMyNonce() + " : " + nonceMatch.getInNonce(); 
    		Log.d(TAG, nonceLog);
    		mobileId = "";
    		operator = "";
    	} 	
    	// Version by app id: p3 gives 6; 12, 11 or 08 give 4; 13 gives 3; otherwise 2.
    	String version = "2";
    	if ("p3".equals(appId)) {
    		version = "6";
    	} else if ("12".equals(appId) || "11".equals(appId) || "08".equals(appId)) {
    		version = "4";
    	} else if ("13".equals(appId)) {
			version = "3";
		}
    	// The host is hktMobileApiDomain for every app except 13, which is rebuilt on apiDomain,
    	// e.g. 13 gives apiDomain + 13/3/getLiveURLForCsl and 08 gives hktMobileApiDomain +
    	// 08/4/getLiveURLForCsl.
    	item.url = hktMobileApiDomain + appId + "/" + version + "/getLiveURLForCsl";
    	
		if("13".equals(appId)){
			item.url = apiDomain + appId + "/" + version + "/getLiveURLForCsl";
		}

    	try {    		
    		feedJson.put(PARAM_CLIENT_ID, UUID);
    		// profileVersion is the integer 2 here rather than the value from NowIDVersionStatus,
    		// and profileDeviceId carries the secure cookie.
    		feedJson.put(PARAM_PROFILE_VERSION, 2);
    		feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put(PARAM_PROFILE_DEVICEID, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put(PARAM_PROFILE_TYPE, "NOW");
    		// Putting null removes the key, so the body contains no key field at all.
    		feedJson.put(PARAM_KEY, null);
    		feedJson.put(PARAM_CONTENT_TYPE, "Channel");
    		feedJson.put(PARAM_CONTENT_ID, contentId);
    		feedJson.put(PARAM_CHANNEL_NO, contentId);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put("mode", "prod");
    		feedJson.put(PARAM_DEVICE_ID, deviceId);
    		// The contentType argument is sent under audioCode, while the contentType field itself
    		// is fixed to Channel.
    		feedJson.put(PARAM_AUDIO_CODE, contentType);
    		feedJson.put(PARAM_PIN, pinCode);
    		feedJson.put(PARAM_MOBILE_PIN, pinCode);
    		feedJson.put(PARAM_FORMAT, VALUE_HLS);
    		feedJson.put(PARAM_DEVICE_TYPE, Utils.getDeviceType());
			if (mobileId != null && !"".equals(mobileId)) {
				feedJson.put(PARAM_MOBILEID, mobileId);
				feedJson.put(PARAM_OPERATOR, operator);
			}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * Added for EYE Channel product
     * @param channelNo
     * @param deviceId
     * @param eyeToken
     * @param appId
     */
    public void getLiveUrlForEye(String channelNo, String deviceId, 
    		String eyeToken, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.getLiveURLForEye;		    		
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// Always the version 2 path on apiDomain, for any app id; the body carries the eye token
    	// and no cookie or profile fields.
    	item.url = apiDomain + appId + "/2" + "/getLiveURLForEye";
    	try {    		
    		feedJson.put(PARAM_CHANNEL_NO, channelNo);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put("mode", "prod");
    		feedJson.put(PARAM_DEVICE_ID, deviceId);
    		feedJson.put(PARAM_EYETOKEN, eyeToken);
    		feedJson.put(PARAM_FORMAT, VALUE_HLS);
    		feedJson.put(PARAM_DEVICE_TYPE, Utils.getDeviceType());
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
    }
    
    /**
     * to get the chat url for live chat
     * @param moduleName
     * @param langCode
     * @param appId
     */
    public void getLiveChatUrl(String moduleName, String langCode, final String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.getLiveChatUrl;
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	item.url = apiDomain + appId + "/1" + "/getLiveChatUrl";
    	try {
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put(PARAM_MODULE_NAME, moduleName);
    		// langCode is sent as given, unlike the requests that choose en_us or zh_tw from the
    		// current language.
    		feedJson.put(PARAM_LANGUAGE, langCode);
    		feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put(PARAM_PROFILE_TYPE, "NOW");
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}

    
	public void getVodUrl(String productId, String productType, String pin, String deviceId, String appId, HashMap<String,String> contentParameter) {
    	nowPlayerRequestType = WebTvApiRequestType.GetVodUrl;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// Two if-chains run one after the other: the first maps 08 or 11 to 5, 10 to 6, 01 to 5
		// and 03 to 7; the second maps 12 to 2, p3 to 4 and 13 to 3. App ids matched by neither
		// keep version 1. The path is spelled getVodURL in the 10, 01 and 03 branches and
		// getVODURL in the rest.
		item.url = apiDomain + appId + "/1" + "/getVODURL";
		if ("08".equals(appId) || "11".equals(appId)) {
			item.url = apiDomain + appId + "/5" + "/getVODURL";
		} else if ("10".equals(appId)) {
			item.url = apiDomain + appId + "/6" + "/getVodURL";
		} else if ("01".equals(appId)) {
			item.url = apiDomain + appId + "/5" + "/getVodURL";
		} else if ("03".equals(appId)) {
			item.url = apiDomain + appId + "/7" + "/getVodURL";
		}
		if ("12".equals(appId)) {
			item.url = apiDomain + appId + "/2" + "/getVODURL";
		} else if ("p3".equals(appId)) {
			item.url = apiDomain + appId + "/4" + "/getVODURL";
		} else if ("13".equals(appId)) {
			item.url = apiDomain + appId + "/3" + "/getVODURL";
		}

		try {
			// With a map, the four content and profile fields come from it, and a missing key
			// yields null and therefore no field. Without a map, the product id doubles as an SVOD
			// content id and the profile is the logged-in secure cookie.
			if(contentParameter != null){
				feedJson.put(PARAM_CONTENT_ID,  contentParameter.get(PARAM_CONTENT_ID));
				feedJson.put(PARAM_CONTENT_TYPE,  contentParameter.get(PARAM_CONTENT_TYPE));
				feedJson.put(PARAM_PROFILE_ID,  contentParameter.get(PARAM_PROFILE_ID));
				feedJson.put(PARAM_PROFILE_TYPE,  contentParameter.get(PARAM_PROFILE_TYPE));
			}else{
				feedJson.put(PARAM_CONTENT_ID, productId);
				feedJson.put(PARAM_CONTENT_TYPE, "SVOD");
				feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
				feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			}

			// productId is sent in both cases, so with a map it can differ from the contentId sent
			// above.
			feedJson.put(PARAM_PRODUCT_ID, productId);
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put("mode", "prod");
			feedJson.put(PARAM_MOBILE_PIN, pin);
			feedJson.put(PARAM_PIN, pin);
			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_DEVICE_ID, deviceId);
			feedJson.put(PARAM_FORMAT, VALUE_HLS);
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
			feedJson.put(PARAM_CLIENT_ID, UUID);
			feedJson.put(PARAM_DEVICE_TYPE, Utils.getDeviceType());
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    public void checkParentalLock(String productId, String parentalLockPin) {
    	nowPlayerRequestType = WebTvApiRequestType.checkParentalLock;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// Takes the app id from AppInfo instead of a parameter and always uses the version 2 path.
    	item.url = apiDomain + AppInfo.getAppId() + "/2" + "/checkParentalLock";
    	
    	try {    		
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());	
    		feedJson.put(PARAM_VERSION, NOWPLAYER_REQUEST_VERSION);
    		feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
    		feedJson.put(PARAM_PRODUCT_ID, productId);
    		feedJson.put(PARAM_PARENTAL_LOCK_PIN, parentalLockPin);
    		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());		
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
    		feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put(PARAM_PROFILE_TYPE, "NOW");
    		// The product id is also sent as the content id, with content type SVOD.
    		feedJson.put(PARAM_CONTENT_ID, productId);
    		feedJson.put(PARAM_CONTENT_TYPE, "SVOD");
    	} catch (Exception e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * Requests the VOD URL with a remark and, when the nonce matches, the mobile id
     * @param productId
     * @param productType
     * @param pin
     * @param deviceId
     * @param appId
     * @param remark
     * @param nonceMatch
     * @param mobileId
     * @param operator
     */
	public void getVodUrlWithMobile(String productId, String productType, String pin, String deviceId, 
			String appId, String remark, CheckoutFlowController.NonceMatch nonceMatch, String mobileId, String operator) {

		// Request type GetVodUrl, the same one getVodUrl uses, so listeners see one type for both.
		nowPlayerRequestType = WebTvApiRequestType.GetVodUrl;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		String nonceLog = "";
		if (nonceMatch != null && !nonceMatch.isMatch()) {
			nonceLog = " Nonce does not Matched "
					+ nonceMatch.getMyNonce() + " : " + nonceMatch.getInNonce();
			Log.d(TAG, nonceLog);
			mobileId = "";
			operator = "";
		}

		// Version 2 for every app except p3, which uses 4; the branch for 12 repeats the default.
		item.url = apiDomain + appId + "/2" + "/getVODURL";
		if("12".equals(appId)) {
			item.url = apiDomain + appId + "/2" + "/getVODURL";
		}
		if("p3".equals(appId)) {
			item.url = apiDomain + appId + "/4" + "/getVODURL";
		}
		try {
			feedJson.put(PARAM_PRODUCT_ID, productId);

			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put("mode", "prod");
			feedJson.put(PARAM_MOBILE_PIN, pin);
			feedJson.put(PARAM_PIN, pin);
			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_DEVICE_ID, deviceId);
			feedJson.put(PARAM_FORMAT, VALUE_HLS);

			// Same remark rule as getLiveUrlWithMobile: remark, a semicolon and the nonce note,
			// which is empty when the nonces match.
			feedJson.put(PARAM_REMARK, remark + ";" + nonceLog);

			if (mobileId != null && !"".equals(mobileId)) {
				feedJson.put(PARAM_MOBILEID, mobileId);
				feedJson.put(PARAM_OPERATOR, operator);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
	}

	/**
	 * 
	 * @param contentId
	 * @param contentType
	 * @param pin
	 * @param deviceId
	 * @param appId
	 * @param remark
	 * @param nonceMatch
	 * @param mobileId
	 * @param operator
	 */
	public void getVodUrlForCsl(String contentId, String contentType, 
			String pin, String deviceId, String appId, String remark, CheckoutFlowController.NonceMatch nonceMatch, 
			String mobileId, String operator) {

		nowPlayerRequestType = WebTvApiRequestType.getVodURLForCsl;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		String nonceLog = "";
		// Same nonce rule as the other WithMobile and ForCsl calls: a reported mismatch clears
		// mobileId and operator and fills the note.
		if (nonceMatch != null && !nonceMatch.isMatch()) {
			nonceLog = " Nonce does not Matched "
					+ nonceMatch.getMyNonce() + " : " + nonceMatch.getInNonce();
			Log.d(TAG, nonceLog);
			mobileId = "";
			operator = "";
		}
		// Same version table as getLiveUrlForCsl. App 13 is rebuilt on apiDomain with version 3,
		// the value version already holds; e.g. 12 gives hktMobileApiDomain +
		// 12/4/getVodURLForCsl.
		String version = "2";
		if ("p3".equals(appId)) {
			version = "6";
		} else if ("12".equals(appId) || "11".equals(appId) || "08".equals(appId)) {
			version = "4";
		} else if ("13".equals(appId)) {
			version = "3";
		}
		item.url = hktMobileApiDomain + appId + "/" + version + "/getVodURLForCsl";

		if("13".equals(appId)) {
			item.url = apiDomain + appId + "/" + "3" + "/getVodURLForCsl";
		}

		try {
			feedJson.put(PARAM_CLIENT_ID, UUID);
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_PROFILE_DEVICEID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_DEVICE_ID, deviceId);
			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			// A null value removes the key, so no key field is sent.
			feedJson.put(PARAM_KEY, null);
			feedJson.put(PARAM_CONTENT_TYPE, "VOD");
			feedJson.put(PARAM_DEVICE_TYPE, Utils.getDeviceType());
			// contentId is sent as both productId and contentId, with content type VOD.
			feedJson.put(PARAM_PRODUCT_ID, contentId);
			feedJson.put(PARAM_CONTENT_ID, contentId);
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_MODE, "prod");
			feedJson.put(PARAM_PIN, pin);
			feedJson.put(PARAM_MOBILE_PIN, pin);
			feedJson.put(PARAM_FORMAT, VALUE_HLS);
			feedJson.put(PARAM_REMARK, remark + ";" + nonceLog);
			if (mobileId != null && !"".equals(mobileId)) {
				feedJson.put(PARAM_MOBILEID, mobileId);
				feedJson.put(PARAM_OPERATOR, operator);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
	}
	 
	 /**
	  * 
	  * @param contentId
	  * @param deviceId
	  * @param eyeToken
	  * @param appId
	  */
	public void getVodUrlForEye(String contentId, String deviceId, String eyeToken, String appId) {

		nowPlayerRequestType = WebTvApiRequestType.getVodURLForEye;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
    	// Always the version 2 path on apiDomain; the content id goes out as productId together
    	// with the eye token and the secure cookie.
    	item.url = apiDomain + appId + "/2" + "/getVodURLForEye";
    	
    	try {    		
    		feedJson.put(PARAM_PRODUCT_ID, contentId);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put("mode", "prod");
    		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put(PARAM_DEVICE_ID, deviceId);
    		feedJson.put(PARAM_FORMAT, VALUE_HLS);
    		feedJson.put(PARAM_EYETOKEN, eyeToken);
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}    		
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}

	public void setBookmark(String productId, String bookmarkTime) {
    	nowPlayerRequestType = WebTvApiRequestType.Bookmark;
    	
    	// The API key field is Android_ followed by the app id, e.g. Android_01 for app 01.
    	String userAgent = "Android_" + AppInfo.getAppId();
    	// The JSON is assembled by concatenation with pid and time unquoted, e.g. productId 123
    	// and bookmarkTime 45 give {"data":[{"pid":123,"time":45}]}; both arguments therefore need
    	// to be numeric text for the result to be valid JSON.
    	String dataString = "{\"data\":[{\"pid\":" + productId + ",\"time\":" + bookmarkTime + "}]}";
    	
    	HttpRequestItem request = new HttpRequestItem();
		// Fixed content host rather than apiDomain, sent as a form through executeAsyncPost.
		request.setUrl("https://content.videoservice.example/ContentQPA/API/bookmark/set");
		request.addContent("nowtvapi_v", "1.00");
		request.addContent("nowtvapi_key", userAgent);
    	request.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
    	request.addContent("data", dataString);
    	request.addContent("secure_key", NowIDLoginStatus.getInstance().getSecureCookie());
    	// Reads Nmal.deviceId directly, where the other requests call Nmal.getDeviceId().
    	request.addContent(PARAM_DEVICE_ID, Nmal.deviceId);
    	executeAsyncPost(request);
    }

	public void getUpsPlayList() {
		nowPlayerRequestType = WebTvApiRequestType.GetUpsPlayList;
		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();

		// App id from AppInfo and the version 1 path; the body identifies only the profile.
		item.url = apiDomain + AppInfo.getAppId() + "/" + 1 + "/getUpsPlayList";
    	try {
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C"
					+ java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
	}

	public void putUpsPlayList(String data) {
    	nowPlayerRequestType = WebTvApiRequestType.PutUpsPlayList;
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();

		item.url = apiDomain + AppInfo.getAppId() + "/" + 1 + "/putUpsPlayList";
    	try {
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C"
					+ java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
			// data must be a JSON array string; new JSONArray throws JSONException otherwise, and
			// with a callback registered the request is then dropped without any notification.
			feedJson.put("data", new JSONArray(data));
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
    }

	public void removeUpsPlayList(String data) {
		nowPlayerRequestType = WebTvApiRequestType.RemoveUpsPlayList;
		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();

		item.url = apiDomain + AppInfo.getAppId() + "/" + 1 + "/removeUpsPlayList";
		try {
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C"
					+ java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
			// Same array requirement as putUpsPlayList: non-array text ends in the exception
			// handler below.
			feedJson.put("data", new JSONArray(data));
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
	}

	public void getPlayList(String deviceId) {
    	nowPlayerRequestType = WebTvApiRequestType.PlayList;
    	HttpRequestItem request = new HttpRequestItem();
		request.setUrl("https://content.videoservice.example/ContentQPA/API/PlayList/get");
		request.addContent("nowtvapi_v", "1.00");
		// Form request to the fixed content host using a literal API key, unlike setBookmark,
		// which derives its key from the app id.
		request.addContent("nowtvapi_key", "YOUR_PLAYLIST_API_KEY");
    	request.addContent("secure_key", NowIDLoginStatus.getInstance().getSecureCookie());
    	request.addContent(PARAM_DEVICE_ID, deviceId);
    	executeAsyncPost(request);
    }
	
	public void addPlayList(String deviceId, String data) {
    	// Shares the PlayList type with getPlayList and removePlayList, so a listener sees the
    	// same type for all three.
    	nowPlayerRequestType = WebTvApiRequestType.PlayList;
    	HttpRequestItem request = new HttpRequestItem();
		request.setUrl("https://content.videoservice.example/ContentQPA/API/PlayList/put");
		request.addContent("nowtvapi_v", "1.00");
		request.addContent("nowtvapi_key", "YOUR_PLAYLIST_API_KEY");
    	request.addContent("secure_key", NowIDLoginStatus.getInstance().getSecureCookie());
    	request.addContent(PARAM_DEVICE_ID, deviceId);
    	request.addContent("data", data);
    	executeAsyncPost(request);
    }
	
	public void removePlayList(String deviceId, String data) {
    	nowPlayerRequestType = WebTvApiRequestType.PlayList;
    	HttpRequestItem request = new HttpRequestItem();
		request.setUrl("https://content.videoservice.example/ContentQPA/API/PlayList/remove");
		request.addContent("nowtvapi_v", "1.00");
		request.addContent("nowtvapi_key", "YOUR_PLAYLIST_API_KEY");
    	request.addContent("secure_key", NowIDLoginStatus.getInstance().getSecureCookie());
    	request.addContent(PARAM_DEVICE_ID, deviceId);
    	request.addContent("data", data);
    	executeAsyncPost(request);
    }
	
	public void getProgramStatus(ArrayList<String> npvrIdList, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.getProgramStatus;
    	JSONObject feedJson = new JSONObject();
    	
    	// The id list becomes a JSON array of strings, e.g. a list of a and b becomes ["a","b"].
    	JSONArray npvrIdJArray = new JSONArray(npvrIdList);
    	RequestItem item = new RequestItem();
    	item.url = apiDomain + appId + "/" + 1 + "/getProgramStatus";
    	
    	try {
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put("npvrIdList", npvrIdJArray);
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
    }
	
    public void removeBookmark(String productId) {
    	nowPlayerRequestType = WebTvApiRequestType.Bookmark;
    	// Same concatenation as setBookmark without a time, e.g. 123 gives {"data":[{"pid":123}]};
    	// this request uses its own literal API key and sends no device id.
    	String dataString = "{\"data\":[{\"pid\":" + productId + "}]}";
    	
    	HttpRequestItem request = new HttpRequestItem();
		request.setUrl("https://content.videoservice.example/ContentQPA/API/bookmark/removeList");
		request.addContent("nowtvapi_v", "1.00");
		request.addContent("nowtvapi_key", "YOUR_EPG_API_KEY");
    	request.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
    	request.addContent("data", dataString);
    	request.addContent("secure_key", NowIDLoginStatus.getInstance().getSecureCookie());
    	executeAsyncPost(request);
    }
    
    public void verifyNowIDPassword(String password, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.VerifyNowIdPassword;
    	
    	// Version 2 path for the given app id.
    	String url = apiDomain + appId + "/" + 2 + "/verifyNowIDPassword";
    	HttpRequestItem request = new HttpRequestItem();
		request.setUrl(url);
    	request.addContent(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    	request.addContent("version", NOWPLAYER_REQUEST_VERSION_1_0);
		request.addContent("appId", appId);
    	request.addContent("nowID", NowIDLoginStatus.getInstance().getNowID());
    	request.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
    	// The password is sent under the upper-case PIN key.
    	request.addContent(PARAM_PIN, password);
    	request.addContent(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
		request.addContent(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
		request.addContent(PARAM_PROFILE_TYPE, "NOW");
		request.addContent(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
		request.addContent(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());

    	
    	// Sent through the form-item JSON helper, so every value above arrives at the server as a
    	// string.
    	executeAsyncPostJSON(request);
    }
    
    public void checkoutSpecialFeature(String featureId, String deviceId, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.CheckoutSpecialFeature;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// Version 1 by default, 5 for 08 or 11, 6 for 10 and 7 for 03; the ifs are independent,
		// but since the ids differ only one can match.
		item.url = apiDomain + appId + "/"+ 1 + "/checkoutSpecialFeature";
		if("08".equals(appId) || "11".equals(appId)){
			item.url = apiDomain + appId + "/"+ 5 + "/checkoutSpecialFeature";
		}

		if("10".equals(appId)){
			item.url = apiDomain + appId + "/"+ 6 + "/checkoutSpecialFeature";
		}

		if("03".equals(appId)){
			item.url = apiDomain + appId + "/"+ 7 + "/checkoutSpecialFeature";
		}

		try {
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
			feedJson.put(PARAM_FEATURE_ID, featureId);
			feedJson.put("mode", "prod");
			feedJson.put(PARAM_DEVICE_ID, deviceId);
			feedJson.put(PARAM_CONTENT_ID, featureId);

			// Content type VODLibrary for app 10 and Feature otherwise; the feature id doubles as
			// the content id.
			if("10".equals(appId)) {
				feedJson.put(PARAM_CONTENT_TYPE, "VODLibrary");
			}else {
				feedJson.put(PARAM_CONTENT_TYPE, "Feature");
			}
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
    }

	/**
	 * 
	 * @param featureId
	 * @param sProductId
	 * @param categoryId
	 * @param deviceId
	 * @param appId
	 * @param remark
	 * @param nonceMatch
	 * @param mobileId
	 * @param operator
	 */
	public void checkoutSpecialFeatureForCsl(String featureId, String sProductId,String categoryId, String deviceId,
			String appId, String remark, CheckoutFlowController.NonceMatch nonceMatch, String mobileId, String operator) {
		nowPlayerRequestType = WebTvApiRequestType.CheckoutSpecialFeature;
		
		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// Only apps 08 and 11 get a URL, version 4 on hktMobileApiDomain; for any other app id
		// item.url keeps the empty string set by RequestItem.
		if ("08".equals(appId) || "11".equals(appId)) {
			item.url = hktMobileApiDomain + appId + "/" + 4 + "/checkoutSpecialFeatureForCsl";
		}
		try {
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
			feedJson.put(PARAM_FEATURE_ID, featureId);
			feedJson.put(PARAM_MODE, "prod");
			feedJson.put(PARAM_DEVICE_ID, deviceId);
			// mobileId and operator are sent only when mobileId is non-empty.
			if (mobileId != null && !"".equals(mobileId)) {
				feedJson.put(PARAM_MOBILEID, mobileId);
				feedJson.put(PARAM_OPERATOR, operator);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
	}
    
    public void checkoutSpecialFeatureForEye(String featureId, String deviceId, String eyeToken, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.CheckoutSpecialFeature;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// Only apps 08 and 11 get a URL, version 2 on apiDomain; other app ids leave item.url as
		// the empty string from RequestItem.
		if ("08".equals(appId) || "11".equals(appId)) {
			item.url = apiDomain + appId + "/" + 2 + "/checkoutSpecialFeatureForEye";
		}
		try {
			feedJson.put(PARAM_FEATURE_ID, featureId);
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_MODE, "prod");
			feedJson.put(PARAM_DEVICE_ID, deviceId);
			feedJson.put(PARAM_EYETOKEN, eyeToken);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
    }
    
    /**
     * call api getVodURL
     */
    public void getMTNVodUrl(String productId, String seriesId, double cashPrice, double cashPointPrice, 
    		double cashPointBalance, boolean isHD, String clientId, String deviceName, String pin, String cpId, boolean isFreeVXDColor, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.GetMTNVodUrl;
    	
    	// Format is HD or SD from isHD, and isFreeVXDColor overrides either with FREE, e.g. isHD
    	// true with free true gives FREE.
    	String movieFormat = isHD ? "HD" : "SD";
    	if(isFreeVXDColor){
    		movieFormat = "FREE";
    	}
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// The version 1 getVodURL path for every app id.
    	item.url = apiDomain + appId + "/1" + "/getVodURL";
    	try {
    		if (NowIDLoginStatus.getInstance() != null) {
    			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    		}
    		
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		
    		if (NowIDLoginStatus.getInstance() != null) {
    			feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
    		}
			feedJson.put("version", NOWPLAYER_REQUEST_VERSION);
    		// Prices and balance go out as JSON numbers; a NaN or infinite value makes put throw,
    		// which the Exception handler below catches.
    		feedJson.put(PARAM_CASH_POINT_PRICE, cashPointPrice);
    		feedJson.put(PARAM_CASH_PRICE, cashPrice);
    		feedJson.put(PARAM_CASH_POINT_BALANCE, cashPointBalance);
    		feedJson.put(PARAM_MOVIE_FORMAT, movieFormat);
    		feedJson.put(PARAM_PRODUCT_ID, productId);
    		feedJson.put(PARAM_SERIES_ID, seriesId);
    		feedJson.put(PARAM_CLIENT_ID, clientId);
    		// cpId is sent under purchaseType.
    		feedJson.put(PARAM_PAYMENT_METHOD, cpId);
    		feedJson.put(PARAM_DEVICE_TYPE, "WEB_ANDROID");
    		feedJson.put(PARAM_DEVICE_NAME, deviceName);
    		feedJson.put(PARAM_PIN, pin);
    	} catch (Exception e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}       		
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * Requests the download URL of a movie
     * @param productId
     * @param seriesId
     * @param cashPrice
     * @param cashPointPrice
     * @param cashPointBalance
     * @param isHD
     * @param clientId
     * @param deviceName
     * @param pin
     * @param cpId
     * @param isFree
     * @param appId
     */
    public void getDownloadURL(String productId, String seriesId, double cashPrice, double cashPointPrice, 
    		double cashPointBalance, boolean isHD, String clientId, String deviceName, 
    		String pin, String cpId, boolean isFree, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.GetDownloadURL;
    	
    	// Same format rule as getMTNVodUrl: FREE when isFree is set, otherwise HD or SD.
    	String movieFormat = isHD ? "HD" : "SD";
    	if (isFree) {
    		movieFormat = "FREE";
    	}

    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// The body matches getMTNVodUrl field for field; only the target is the version 1
    	// getDownloadURL path.
    	item.url = apiDomain + appId + "/" + 1 + "/getDownloadURL";
    	try {
    		if (NowIDLoginStatus.getInstance() != null) {
    			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    		}
    		
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		
    		if (NowIDLoginStatus.getInstance() != null) {
    			feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
    		}
    		
			feedJson.put("version", NOWPLAYER_REQUEST_VERSION);
    		feedJson.put(PARAM_CASH_POINT_PRICE, cashPointPrice);
    		feedJson.put(PARAM_CASH_PRICE, cashPrice);
    		feedJson.put(PARAM_CASH_POINT_BALANCE, cashPointBalance);
    		feedJson.put(PARAM_MOVIE_FORMAT, movieFormat);
    		feedJson.put(PARAM_PRODUCT_ID, productId);
    		feedJson.put(PARAM_SERIES_ID, seriesId);
    		feedJson.put(PARAM_CLIENT_ID, clientId);
    		feedJson.put(PARAM_PAYMENT_METHOD, cpId);
    		feedJson.put(PARAM_DEVICE_TYPE, "WEB_ANDROID");
    		feedJson.put(PARAM_DEVICE_NAME, deviceName);
    		feedJson.put(PARAM_PIN, pin);
    	} catch (Exception e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}       		
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
    }
    
    /**
     * Requests authorisation to play a movie
     * @param productId
     * @param seriesId
     * @param cashPrice
     * @param cashPointPrice
     * @param cashPointBalance
     * @param isHD
     * @param clientId
     * @param deviceName
     * @param pin
     * @param cpId
     * @param isFree
     * @param appId
     */
    public void authToPlay(String productId, String seriesId, double cashPrice, double cashPointPrice, 
    		double cashPointBalance, boolean isHD, String clientId, String deviceName, 
    		String pin, String cpId, boolean isFree, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.AuthToPlay;
    	
    	String movieFormat = isHD ? "HD" : "SD";
    	if (isFree) {
    		movieFormat = "FREE";
    	}
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// Same body again, sent to the version 1 authToPlay path.
    	item.url = apiDomain + appId + "/1/authToPlay";
    	try {
    		if (NowIDLoginStatus.getInstance() != null) {
    			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    		}
    		
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		
    		if (NowIDLoginStatus.getInstance() != null) {
    			feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
    		}
    		
			feedJson.put("version", NOWPLAYER_REQUEST_VERSION);
    		feedJson.put(PARAM_CASH_POINT_PRICE, cashPointPrice);
    		feedJson.put(PARAM_CASH_PRICE, cashPrice);
    		feedJson.put(PARAM_CASH_POINT_BALANCE, cashPointBalance);
    		feedJson.put(PARAM_MOVIE_FORMAT, movieFormat);
    		feedJson.put(PARAM_PRODUCT_ID, productId);
    		feedJson.put(PARAM_SERIES_ID, seriesId);
    		feedJson.put(PARAM_CLIENT_ID, clientId);
    		feedJson.put(PARAM_PAYMENT_METHOD, cpId);
    		feedJson.put(PARAM_DEVICE_TYPE, "WEB_ANDROID");
    		feedJson.put(PARAM_DEVICE_NAME, deviceName);
    		feedJson.put(PARAM_PIN, pin);
    	} catch (Exception e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}       		
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * Requests the trailer URL of a product
     * @param trailerId
     * @param cpid
     * @param appId
     */
    public void getTrailerURL(String trailerId, String cpid, String appId) {
    	nowPlayerRequestType = WebTvApiRequestType.GetTrailerURL;
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	item.url = apiDomain + appId + "/" + 1 + "/getTrailerURL";
    	try {
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		// The trailer id is sent as productId, with the content provider id under cpId.
    		feedJson.put(PARAM_PRODUCT_ID, trailerId);
    		feedJson.put(PARAM_CPID, cpid);
    	} catch (Exception e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}       		
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * Receives the body of each request started with this object as callback, logs it and passes
     * it on unparsed; with no callback registered the result is dropped.
     */
    @Override
    public void onSuccess(String result) {
        Log.d("NowPlayerRequest", "result: " + result);
        if (callback != null) {
            callback.onResponseReceived(nowPlayerRequestType, result);
        }
    }

    /**
     * The exception is discarded; listeners always get the fixed text ConnectionError, labelled
     * with the last stored request type.
     */
    @Override
    public void onFailure(Exception e) {
        if (callback != null) {
            callback.onFailure(nowPlayerRequestType, "ConnectionError");
        }
    }
    
    /**
     * Checkout of a pay-per-view movie through the Video Engine
     * @param cpId payment method, sent by name when not null
     */
    public void checkoutVEPPVVideo(String productId, String seriesId, double cashPrice, double cashPointPrice, 
    		double cashPointBalance, boolean isHD, String deviceName, String pin, 
    		CheckoutConstants.VEPaymentMethod cpId, boolean isFree) {
    	nowPlayerRequestType = WebTvApiRequestType.CheckoutVEPPV;
    	
    	String movieFormat = isHD ? "HD" : "SD";
    	if (isFree) {
    		movieFormat = "FREE";
    	}
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// The version 2 checkoutMovie path for AppInfo's app id, or version 4 for app 01.
    	item.url = apiDomain + AppInfo.getAppId() + "/2/checkoutMovie";
    	
    	if ("01".equals(AppInfo.getAppId())) {
    		item.url = apiDomain + AppInfo.getAppId() + "/4/checkoutMovie";
    	}
    	
    	Log.d(TAG, "VE checkoutMovie URL:" + item.url);
    	
    	try {
    		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
			feedJson.put(PARAM_VERSION, NOWPLAYER_REQUEST_VERSION_1_0);
    		feedJson.put(PARAM_CASH_POINT_PRICE, cashPointPrice);
    		feedJson.put(PARAM_CASH_PRICE, cashPrice);
    		feedJson.put(PARAM_CASH_POINT_BALANCE, cashPointBalance);
    		feedJson.put(PARAM_MOVIE_FORMAT, movieFormat);
    		feedJson.put(PARAM_FORMAT, VALUE_HLS);
    		feedJson.put(PARAM_PRODUCT_ID, productId);
    		
    		// seriesId is sent only when non-empty.
    		if (seriesId != null && !"".equals(seriesId)) {
    			feedJson.put(PARAM_SERIES_ID, seriesId);
    		}
    		
    		feedJson.put(PARAM_CLIENT_ID, UUID);
    		
    		// The payment method enum is sent by its constant name; a null value leaves
    		// purchaseType out.
    		if (cpId != null) {
    			feedJson.put(PARAM_PAYMENT_METHOD, cpId.name());
    		}
    		
    		feedJson.put(PARAM_DEVICE_TYPE, "WEB_ANDROID");
    		feedJson.put(PARAM_DEVICE_NAME, deviceName);
    		feedJson.put(PARAM_PIN, pin);
			// streamID carries the app id.
			feedJson.put(PARAM_STREAM_ID, AppInfo.getAppId());
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
    	} catch (Exception e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}       		
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * Checkout of an SVOD movie through the Video Engine
     * @param productId
     * @param libId
     * @param scheduleId
     */
    public void checkoutVESVODVideo(String productId, String libId, String scheduleId) {
		nowPlayerRequestType = WebTvApiRequestType.CheckoutVESVOD;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// The version 2 checkoutSVOD path, or version 3 for app 01.
		item.url = apiDomain + AppInfo.getAppId() + "/2/checkoutSVOD";

		if ("01".equals(AppInfo.getAppId())) {
			item.url = apiDomain + AppInfo.getAppId() + "/3/checkoutSVOD";
		}

		Log.d(TAG, "VE checkoutSVODMovie URL:" + item.url);

		try {
			feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
			feedJson.put(PARAM_PRODUCT_ID, productId);
			feedJson.put(PARAM_LIBRARY_ID, libId);
			feedJson.put(PARAM_SCHEDULE_ID, scheduleId);
			feedJson.put(PARAM_CLIENT_ID, UUID);
			feedJson.put(PARAM_DEVICE_TYPE, "WEB_ANDROID");
			feedJson.put(PARAM_FORMAT, VALUE_HLS);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
	}

	/**
	 * Later requests send this as clientId or uuid; requests built before it is set leave those
	 * fields out.
	 */
	public void setUUID(String strUUID) {
		UUID = strUUID;
	}

	public String getUUID() {
		return UUID;
	}
    
    /**
     * Non-static inner class: it writes the outer request type and reads the outer domain and
     * UUID, but receives its own replies and parses them into ProductDetail objects for its own
     * listener.
     */
    public class GetProductDetail implements AsyncHttpCallback {
    	
    	private ProductDetail.ProductDetailCallback pdCallback;
    	private ProductDetail productDetail;
    	AsyncHttpPost ahp = null;
    	
    	/**
    	 * 60 × 1000 = 60000, passed to setTimeout of each detail request.
    	 */
    	private static final int GET_DETAIL_TIMEOUT = 60 * 1000;
    	
    	/**
    	 * The callback is stored before the check; a null ProductDetail is rejected with
    	 * IllegalArgumentException because onSuccess needs it for parsing.
    	 */
    	public GetProductDetail(ProductDetail.ProductDetailCallback pdCallback, ProductDetail productDetail) {
    		setMyCallback(pdCallback);
    		if (productDetail == null) {
    			Log.w(TAG, "You must new a ProductDetail instance.");
    			throw new IllegalArgumentException();
    		} else {
    			this.productDetail = productDetail;
    		}
    	}
        
		public void setMyCallback(ProductDetail.ProductDetailCallback pdCallback) {
			this.pdCallback = pdCallback;
		}
		
		public void removeMyCallback() {
			this.pdCallback = null; 
		}
    	
        public void getProductDetail(ArrayList<String> productIdList) {
        	// Also overwrites the outer nowPlayerRequestType, although the reply goes to this
        	// object and not to the outer callback.
        	nowPlayerRequestType = WebTvApiRequestType.getProductDetail;
        	
        	JSONObject feedJson = new JSONObject();
        	JSONArray productIdListJArray = new JSONArray(productIdList);
        	RequestItem item = new RequestItem();
        	// The version 1 getProductDetail path, or version 3 for app 01.
        	item.url = apiDomain + AppInfo.getAppId() + "/" + 1 + "/getProductDetail";
        	if("01".equals(AppInfo.getAppId())) {
        		item.url = apiDomain + AppInfo.getAppId() + "/" + 3 + "/getProductDetail";
        	}
        	try {
        		feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        		feedJson.put(PARAM_UUID, UUID);
        		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
        		feedJson.put(PARAM_PRODUCT_ID_LIST, productIdListJArray);
        		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
    			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
    			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
    			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
			} catch (Exception e) {
				e.printStackTrace();
	    		// Here the early return depends on pdCallback, not on the outer callback.
	    		if (pdCallback != null) {
	    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
	    			return;
	    		}       		
			}
			item.json = feedJson;
			// The returned task is kept in ahp so isCancelled and cancel can reach it until a
			// reply clears it.
			ahp = executeAsyncPostJSON(item, this);
			ahp.setTimeout(GET_DETAIL_TIMEOUT);
			ahp.removeCancel();
			ahp.setCancelDelay();
		}
        
        public void getEpisodeDetail(String episodeId) {
        	// Wraps the single id in a one-element list, so episode id E1 is sent as the
        	// productIdList ["E1"].
        	ArrayList<String> epiList = new ArrayList<String>();
        	epiList.add(episodeId);
        	getProductDetail(epiList);
        }
        
        public void getSeriesDetail(String seriesId, String initialEpisodeId) {
        	nowPlayerRequestType = WebTvApiRequestType.getProductDetail;
        	
        	JSONObject feedJson = new JSONObject();
        	RequestItem item = new RequestItem();
			item.url = apiDomain + AppInfo.getAppId() + "/" + 1 + "/getProductDetail";
        	if("01".equals(AppInfo.getAppId())) {
        		item.url = apiDomain + AppInfo.getAppId() + "/" + 3 + "/getProductDetail";
        	}
        	try {
        		feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        		// Sends a series id and its first episode id instead of a product id list, to the
        		// same path and with the same profile fields.
        		feedJson.put(PARAM_SERIES_ID, seriesId);
        		feedJson.put(PARAM_INITIAL_EPISODE_PID, initialEpisodeId);
        		feedJson.put(PARAM_UUID, UUID);
        		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
        		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
    			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
    			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
    			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
        	} catch (Exception e) {
        		e.printStackTrace();
        		if (pdCallback != null) {
        			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
        			return;
        		}
        	}
        	item.json = feedJson;
			ahp = executeAsyncPostJSON(item, this);
			ahp.setTimeout(GET_DETAIL_TIMEOUT);
			ahp.removeCancel();
			ahp.setCancelDelay();
        }
        
        public boolean isCancelled() {
        	// Returns true when no task is held, which covers never started, already answered
        	// (both callbacks clear ahp) and cancelled through cancel.
        	if (ahp != null) {
        		return ahp.isCancelled();
        	} 
        	return true;
        }
        
        public void cancel(boolean mayInterruptIfRunning) {
        	if (ahp != null) {
        		ahp.cancel(mayInterruptIfRunning);
        		// Clearing ahp after cancelling makes a repeated cancel do nothing and lets
        		// isCancelled report true.
        		ahp = null;
        	}
        }

		@Override
		public void onSuccess(String result) {
		    Log.d(TAG, "getProductDetail result: " + result);
        	try {
        		JSONObject responseJObj = new JSONObject(result);
        		// getString throws JSONException when responseCode is missing, and a body that is
        		// not JSON fails the line above; both reach onFailure with the exception text.
        		String resCode = responseJObj.getString(RESPONSE_PARAM_RESPONSE_CODE);
        		// A SUCCESS code in any case parses the list; any other code is passed to
        		// onFailure unchanged.
        		if ("SUCCESS".equalsIgnoreCase(resCode)) {
        			ArrayList<ProductDetail> list = productDetail.parseProductDetailJSON(responseJObj);
        			if (pdCallback != null) {
        				pdCallback.didGetProductDetail(list);
        			}
        		} else {
        			if (pdCallback != null) {
        				pdCallback.onFailure(resCode);
        			}
        		}
        	} catch (JSONException e) {
        		e.printStackTrace();
        		if (pdCallback != null) {
        			pdCallback.onFailure(e.toString());
        		}
        	}
        	// Cleared after every outcome so isCancelled reports true once the reply has been
        	// handled.
        	ahp = null;    		
		}

		@Override
		public void onFailure(Exception e) {
    		if (pdCallback != null) {
    			pdCallback.onFailure("onFailure()");
    		}
    		ahp = null;
		}
    }

    /**
     * Like GetProductDetail, a per-request listener that checks responseCode itself, but on
     * success it passes the raw body on instead of parsing it.
     */
    public class GetMachineName implements AsyncHttpCallback {
    	
    	private Callback mCallback;
    	
    	public GetMachineName(Callback callback) {
    		setMyCallback(callback);
    	}
        
		public void setMyCallback(Callback callback) {
			this.mCallback = callback;
		}
		
		public void removeMyCallback() {
			this.mCallback = null; 
		}
		
        public void getMachineNameByUUID() {
        	nowPlayerRequestType = WebTvApiRequestType.getMachineName;
        	
        	JSONObject feedJson = new JSONObject();
        	
        	RequestItem item = new RequestItem();
        	// The version 1 getMachineNameByUUID path for AppInfo's app id; the device is
        	// identified by the outer UUID.
        	item.url = apiDomain + AppInfo.getAppId() + "/" + 1 + "/getMachineNameByUUID";
        	try {
        		feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        		feedJson.put(PARAM_UUID, UUID);
        		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
        		feedJson.put(PARAM_VERSION, NOWPLAYER_REQUEST_VERSION_1_0);
        		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
    			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
    			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
    			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
    			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
			} catch (Exception e) {
				e.printStackTrace();
	    		if (mCallback != null) {
	    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
	    			return;
	    		}
			}
			item.json = feedJson;
			executeAsyncPostJSON(item, this);
		}
        
        
		@Override
		public void onSuccess(String result) {
		    Log.d(TAG, "getMachineNameByUUID result: " + result);
        	try {
        		JSONObject responseJObj = new JSONObject(result);
        		String resCode = responseJObj.getString(RESPONSE_PARAM_RESPONSE_CODE);
        		// Success and failure are decided by responseCode, and a failure reports the code
        		// itself, e.g. responseCode ERROR gives onFailure(getMachineName, ERROR).
        		if ("SUCCESS".equalsIgnoreCase(resCode)) {
        			if (mCallback != null) {
        				mCallback.onResponseReceived(WebTvApiRequestType.getMachineName, result);
        			}
        		} else {
        			if (mCallback != null) {
        				mCallback.onFailure(WebTvApiRequestType.getMachineName, resCode);
        			}
        		}
        	} catch (JSONException e) {
        		e.printStackTrace();
        		if (mCallback != null) {
        			mCallback.onFailure(WebTvApiRequestType.getMachineName, e.toString());
        		}
        	}
		}

		@Override
		public void onFailure(Exception e) {
    		if (mCallback != null) {
    			mCallback.onFailure(WebTvApiRequestType.getMachineName, "onFailure()");
    		}
		}
    }
    
    public class GetMyPlaylist implements AsyncHttpCallback {
    	
    	private Callback mCallback;
    	
    	public GetMyPlaylist(Callback callback) {
    		setMyCallback(callback);
    	}
        
		public void setMyCallback(Callback callback) {
			this.mCallback = callback;
		}
		
		public void removeMyCallback() {
			this.mCallback = null; 
		}
		
        public void getCurrentPlayList() {
        	nowPlayerRequestType = WebTvApiRequestType.getMyPlayList;
        	
        	JSONObject feedJson = new JSONObject();
        	
        	RequestItem item = new RequestItem();
        	// The version 1 getMyCurrentPlayList path for AppInfo's app id, with the language
        	// chosen from the current locale as in the gift-code calls.
        	item.url = apiDomain + AppInfo.getAppId() + "/" + 1 + "/getMyCurrentPlayList";
        	try {
        		feedJson.put(PARAM_COOKIE, NowIDLoginStatus.getInstance().getSecureCookie());
        		feedJson.put(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        		feedJson.put(PARAM_UUID, UUID);
        		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C"	+ java.util.Calendar.getInstance().getTimeInMillis());
        		feedJson.put(PARAM_VERSION, NOWPLAYER_REQUEST_VERSION_1_0);

    			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
    			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
    			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
    			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
    			if (LanguageHelper.getCurrentLanguage().toUpperCase().contains("EN")) {
        			feedJson.put("language", "en_us");
        		} else {
        			feedJson.put("language", "zh_tw");
        		} 
			} catch (Exception e) {
				e.printStackTrace();
	    		if (mCallback != null) {
	    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
	    			return;
	    		}
			}
			item.json = feedJson;
			executeAsyncPostJSON(item, this);
		}
        
		@Override
		public void onSuccess(String result) {
        	try {
        		JSONObject responseJObj = new JSONObject(result);
        		String resCode = responseJObj.getString(RESPONSE_PARAM_RESPONSE_CODE);
        		// A SUCCESS reply also fills the PlayList singleton before the listener is
        		// notified, so the listener can read the parsed playlist from there.
        		if ("SUCCESS".equalsIgnoreCase(resCode)) {
        			PlayList.getInstance().parseMyPlayListJSON(responseJObj);
        		} 
        		// The listener gets onResponseReceived for every reply that parses as JSON with a
        		// responseCode, successful or not, and has to check the code itself.
        		if (mCallback != null) {
        			mCallback.onResponseReceived(WebTvApiRequestType.getMyPlayList, result);
        		}
        	} catch (JSONException e) {
        		e.printStackTrace();
        		if (mCallback != null) {
        			mCallback.onFailure(WebTvApiRequestType.getMyPlayList, e.toString());
        		}
        	}
		}

		@Override
		public void onFailure(Exception e) {
    		if (mCallback != null) {
    			mCallback.onFailure(WebTvApiRequestType.getMyPlayList, "onFailure()");
    		}
		}
    }
    
    /**
	 * @param mobileId
	 * @param pin
	 */
	public void createParentalLockPin(String mobileId, String pin) {
    	nowPlayerRequestType = WebTvApiRequestType.createParentalLockPin;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	String appId = AppInfo.getAppId();
		// Version 1 by default and for 12 or p3, version 3 for 13; e.g. 13 gives apiDomain +
		// 13/3/createParentalLockPIN.
		item.url = apiDomain + appId + "/1" + "/createParentalLockPIN";
        if("12".equals(appId) || "p3".equals(appId)) {
        	item.url = apiDomain + appId + "/"+ 1 + "/createParentalLockPIN";
        }else{
        	if("13".equals(appId)) {
				item.url = apiDomain + appId + "/" + 3 + "/createParentalLockPIN";
			}
		}
    	try {
    		feedJson.put(PARAM_MOBILEID, mobileId);
    		// The new PIN goes only under the lower-case pin key.
    		feedJson.put(PARAM_MOBILE_PIN, pin);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * @param mobileId
     * @param oldPin
     * @param newPin
     */
    public void changeParentalLockPin(String mobileId, String oldPin, String newPin) {
    	nowPlayerRequestType = WebTvApiRequestType.changeParentalLockPin;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	String appId = AppInfo.getAppId();
		// Same version rule as createParentalLockPin: 3 for app 13, 1 otherwise.
		item.url = apiDomain + appId + "/" + 1 + "/changeParentalLockPIN";
		if("12".equals(appId) || "p3".equals(appId)) {
			item.url = apiDomain + appId + "/"+ 1 + "/changeParentalLockPIN";
		}else {
			if("13".equals(appId)) {
				item.url = apiDomain + appId + "/" + 3 + "/changeParentalLockPIN";
			}
		}
    	try {
    		feedJson.put(PARAM_MOBILEID, mobileId);
    		feedJson.put(PARAM_OLD_PIN, oldPin);
    		// The new PIN goes under both PIN and pin, the old one under oldPin.
    		feedJson.put(PARAM_PIN, newPin);
    		feedJson.put(PARAM_MOBILE_PIN, newPin);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
	 * @param mobileId
	 */
    public void forgetParentalLockPin(String mobileId) {
    	nowPlayerRequestType = WebTvApiRequestType.forgetParentalLockPin;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	String appId = AppInfo.getAppId();
		// Same version rule as the other parental lock calls, with the language chosen from the
		// current locale.
		item.url = apiDomain + appId + "/" + 1 + "/forgetParentalLockPIN";
		if("12".equals(appId) || "p3".equals(appId)) {
			item.url = apiDomain + appId + "/"+ 1 + "/forgetParentalLockPIN";
		}else {
			if("13".equals(appId)) {
				item.url = apiDomain + appId + "/" + 3 + "/forgetParentalLockPIN";
			}
		}
    	try {
    		feedJson.put(PARAM_MOBILEID, mobileId);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    		if (LanguageHelper.getCurrentLanguage().toUpperCase().contains("EN")) {
    			feedJson.put(PARAM_LANGUAGE, "en_us");
    		} else {
    			feedJson.put(PARAM_LANGUAGE, "zh_tw");
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}
    
    /**
     * @param mobileId
     */
    public void getParentalLockStatus(String mobileId) {
    	nowPlayerRequestType = WebTvApiRequestType.getParentalLockStatus;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	String appId = AppInfo.getAppId();

		item.url = apiDomain + appId + "/" + 1 + "/getParentalLockStatus";

		if("12".equals(appId) || "p3".equals(appId)) {
			item.url = apiDomain + appId + "/"+ 1 + "/getParentalLockStatus";
		}else {
			if("13".equals(appId)) {
				// For app 13 both host and version change, to hktMobileApiDomain with version 3.
				item.url = hktMobileApiDomain + appId + "/" + 3 + "/getParentalLockStatus";
			}
		}
    	try {
    		feedJson.put(PARAM_MOBILEID, mobileId);
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
	}

	public void getAutoLoginToken(String token, AsyncHttpCallback callback) {
		// Does not touch nowPlayerRequestType and sends the reply to the given AsyncHttpCallback
		// instead of this object, so the outer Callback is not notified; the task still becomes
		// currentAhp and can be cancelled by removeCallback.
		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		// Fixed login host, independent of every configurable domain.
		item.url = "https://id.videoservice.example/nowidform/getautologintoken";
		try {
			feedJson.put("deviceID", Nmal.getDeviceId());
			feedJson.put("userAgent", Nmal.getWebViewUserAgent());
			feedJson.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, callback);
	}
	
	public void unbindProfile(String appID, String msisdn) {
    	nowPlayerRequestType = WebTvApiRequestType.unbindProfile;
    	
    	JSONObject feedJson = new JSONObject();
    	RequestItem item = new RequestItem();
    	// Same version rule as unbind: 03 gives 7, 08 or 11 give 5, anything else 1.
    	int version = 1;
    	if ("03".equals(appID)) {
    		version = 7;
    	} else {
    		if ("08".equals(appID) || "11".equals(appID)) {
    			version = 5;
    		}
    	}
    	
    	item.url = apiDomain + appID + "/" + version + "/unbindProfile";
    	try {
    		feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
			// msisdn is sent under bindProfileType.
			feedJson.put(PARAM_BIND_PROFILE_TYPE, msisdn);
    	} catch (JSONException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
    			return;
    		}
    	}
    	item.json = feedJson;
    	executeAsyncPostJSON(item, this);
    }

	public void verifyID(String appID, String phoneNumber) {
		nowPlayerRequestType = WebTvApiRequestType.verifyID;

		JSONObject feedJson = new JSONObject();
		RequestItem item = new RequestItem();
		item.url = apiDomain + appID + "/1/verifyID";
		try {
			feedJson.put(PARAM_PROFILE_ID, NowIDLoginStatus.getInstance().getSecureCookie());
			feedJson.put(PARAM_PROFILE_TYPE, "NOW");
			feedJson.put(PARAM_PROFILE_VERSION, NowIDVersionStatus.getNowIdVersion());
			feedJson.put(PARAM_PROFILE_DEVICEID, Nmal.getDeviceId());
			// The phone number is sent under the upper-case PIN key, together with the profile
			// fields.
			feedJson.put(PARAM_PIN, phoneNumber);
			feedJson.put(PARAM_CALLER_REFERENCE_NO, "C" + java.util.Calendar.getInstance().getTimeInMillis());
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				Log.e(this.getClass().getSimpleName(), "exception here" + e.toString());
				return;
			}
		}
		item.json = feedJson;
		executeAsyncPostJSON(item, this);
	}
}
