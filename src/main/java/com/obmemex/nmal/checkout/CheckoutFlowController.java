/*
 * Runs the checkout that must succeed before a stream can play: it gates each start on a network
 * check, sends WebTvApiRequest calls with itself as the callback, and hands prepared requests to a
 * pluggable CheckoutStep that issues the actual URL request. Every server reply comes back to
 * onResponseReceived, which parses it with a handler picked by request type and turns the result
 * into calls on the CheckoutUIEvent listener. A successful UpdateSession or GetMobileId reply
 * feeds back into the CheckoutStep, so a flow can take several round trips. Both handlers must be
 * set before a start method runs. The mobileIdExists flag, set by a GetMobileId reply, changes how
 * a later NEED_SUB code is reported. For listeners that implement CheckoutUIEventEncrypt, the
 * playlists of the first stream are fetched to detect encryption before the result is delivered.
 */
package com.obmemex.nmal.checkout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.net.BaseResponseHandler;
import com.obmemex.nmal.net.GetMobileIdResponseHandler;
import com.obmemex.nmal.net.GetUrlResponseHandler;
import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nmal.util.Utils;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpGet;
import com.obmemex.nmal.util.http.HttpRequestItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the WebTvApiRequest callback on every request it sends, so it receives both the
 * replies and the transport failures of the whole flow.
 */
public class CheckoutFlowController implements WebTvApiRequest.Callback {
	private static final String TAG = "CheckoutFlowController";

	/**
	 * Passed to onCheckoutFailed instead of calling onNeedSubscription when a NEED_SUB code
	 * arrives after a mobile ID was obtained.
	 */
	static public final String NoVAS = "NoVAS";

	// BPL response value
	public static final String GEO_CHECK_FAIL = "GEO_CHECK_FAIL";
	/**
	 * These codes are compared with case-sensitive equals against the handler's response code. The
	 * one exception is the checkParentalLock branch, which tests for success ignoring case.
	 */
	public static final String NEED_SUB = "NEED_SUB";
	public static final String NOT_LOGIN = "NOT_LOGIN";
	public static final String BINDING_NOT_FOUND = "BINDING_NOT_FOUND";
	public static final String FIRST_TIME_SETUP = "FIRST_TIME_SETUP";
	public static final String NO_PIN = "NO_PIN";
	public static final String INVALID_PIN = "INVALID_PIN";
	public static final String ACCOUNT_NOT_FOUND = "ACCOUNT_NOT_FOUND";
	public static final String ACCOUNT_NOT_REGISTER = "ACCOUNT_NOT_REGISTER";
	public static final String DEVICE_NOT_REGISTER = "DEVICE_NOT_REGISTER";
	public static final String NOT_SUBSCRIBED = "NOT_SUBSCRIBED";
	public static final String AVAILABLE_DEVICE_SLOT = "AVAILABLE_DEVICE_SLOT";
	public static final String NOT_REGISTERED_DEVICE = "NOT_REGISTERED_DEVICE";
	public static final String SUCCESS = "SUCCESS";
	public static final String SYSTEM_MAINTENANCE = "SYSTEM_MAINTENANCE";

	/**
	 * Reported when a handler's parseResponse returns false, when an UpdateSession or GetMobileId
	 * reply carries any code other than SUCCESS, or when the checkParentalLock JSON cannot be
	 * read.
	 */
	public static final String PARSE_JSON_FAILED = "ParseJSONFailed";

	/**
	 * Receives the outcome of the flow. Most replies end in exactly one call here; a successful
	 * GetMobileId or UpdateSession reply goes to the CheckoutStep instead.
	 */
	public interface CheckoutUIEvent {
		void onNotRegisteredDevice_BPL();
		void onAccountNotFound_BPL();
		void onAvailableDeviceSlot_BPL();
		void onGeocheckFail();
		void onReceivedPlaylist(List<List<StreamInfo>> playlist, String serviceName, int bookmark, String drmToken);
		void onReceivedPlaylistWithConcurrent(List<List<StreamInfo>> playlist, String serviceName, int bookmark, String ccCustId, String ccDomain, String ccPoolType, String drmToken);
		void onNeedSubscription();
		void onNotLoggedIn();
		void onNotBinded();
		void onParentalLock(String responseCode);
		void onDeviceRegistration(String responseCode);
		void onCheckoutFailed(String error);
		void onConnectivityWarning();
		void onSuccess();
		void onSystemMaintenance();
	}

	/**
	 * When the listener implements this, the six URL request types first run encryption detection
	 * and then call these overloads with the flag. The base overloads are not called for them.
	 * Other request types, such as trailer, download and VE replies, still use the base overloads.
	 */
	public interface CheckoutUIEventEncrypt extends CheckoutUIEvent {
		void onReceivedPlaylist(List<List<StreamInfo>> playlist, String serviceName, int bookmark, boolean isEncrypted, String drmToken);
		void onReceivedPlaylistWithConcurrent(List<List<StreamInfo>> playlist, String serviceName, int bookmark, String ccCustId, String ccDomain, String ccPoolType, boolean isEncrypted, String drmToken);
	}

	/**
	 * Builds and sends the actual content request on the WebTvApiRequest it is given. The
	 * controller has already registered itself as callback on that request, so the reply returns
	 * to onResponseReceived. The five-argument form is used by the mobile and CSL starts and after
	 * GetMobileId, the one-argument form after UpdateSession, and the three-argument form by the
	 * gift-code and eye starts.
	 */
	public interface CheckoutStep {
		void afterPrepareCheckout(WebTvApiRequest instance, String networkConectivity, NonceMatch nonceMatch, String mobileId, String parentalPin);
		void afterPrepareCheckout(WebTvApiRequest instance);
		void afterPrepareCheckout(WebTvApiRequest instance, String userId, String parentalPin);
		boolean isMobileDataConstraintChecked();
	}

	/**
	 * Called once with the detection result after the master and variant fetches finish. It is not
	 * called when the playlist is null or empty.
	 */
	private interface DetectEncryptedVideoCallback {
		void callback(boolean isEncrypted);
	}

	/**
	 * Pairs the nonce held by the shared WebTvApiRequest with the one returned in the GetMobileId
	 * reply, so the CheckoutStep can decide how to proceed. isMatch ignores case, so "AbC" and
	 * "abc" match. It is an inner class and is created from onResponseReceived with the controller
	 * as its enclosing instance.
	 */
	public class NonceMatch{
		private String myNonce = "";
		private String inNonce = "";
		public NonceMatch(String myNonce, String inNonce){
			this.myNonce = myNonce;
			this.inNonce = inNonce;
		}
		public boolean isMatch(){
			return myNonce.equalsIgnoreCase(inNonce);
		}
		public String getMyNonce(){
			return myNonce;
		}
		public String getInNonce(){
			return inNonce;
		}
	}

	private Context context;
	private CheckoutStep checkoutStep;
	private CheckoutUIEvent checkoutUIEvent;
	/**
	 * Together with iv, only used to build the GetMobileIdResponseHandler; both stay null when the
	 * one-argument constructor is used.
	 */
	private String secret;
	private String iv;
	/**
	 * Set to true only by a GetMobileId SUCCESS reply carrying a non-empty ID, and never set back
	 * to false after construction. From then on, every NEED_SUB code is reported as NoVAS.
	 */
	private boolean mobileIdExists = false;

	/**
	 * Leaves secret and iv null. A GetMobileId reply received through this controller is then
	 * parsed with null key material.
	 */
	public CheckoutFlowController(Context context) {
		this.context = context;
	}

	public CheckoutFlowController(Context context, String key, String IV) {
		this.context = context;
		secret = key;
		iv = IV;
		mobileIdExists = false;
	}

	/**
	 * Must be set before any start method, because checkStreamingOn3G may call
	 * isMobileDataConstraintChecked on it.
	 */
	public void setCheckoutStepHandler(CheckoutStep checkoutStep) {
		this.checkoutStep = checkoutStep;
	}

	public void setCheckoutEventHandler(CheckoutUIEvent checkoutUIEvent) {
		this.checkoutUIEvent = checkoutUIEvent;
	}

	/**
	 * Call UpdateSession API to check checkout conditions.
	 */
	public void updateSession() {
		// Uses a fresh request object, not the shared instance, and skips the network check that
		// startCheckout applies. On a SUCCESS reply, onResponseReceived continues with the shared
		// instance.
		WebTvApiRequest request = new WebTvApiRequest();
		request.setCallback(this);
		request.updateSession(true);
	}

	public boolean isMobileIdExists() { return mobileIdExists; }

	/**
	 * @param productId
	 * @description Requests the mobile ID on a new API request.
	 */
	public void getMobileId(String productId) {
		// Like updateSession, this sends directly without the network check. The reply is handled
		// in the GetMobileId branch, which may set mobileIdExists.
		WebTvApiRequest request = new WebTvApiRequest();
		request.setCallback(this);
		request.getMobileId(true, productId);
	}

	/**
	 * Allows streaming when any one of three conditions holds: the connectivity check returns
	 * non-zero, the allowStreamIn3G preference is true, or the step does not ask for the
	 * mobile-data check. The checks short-circuit, so the step is consulted only when the first
	 * two fail. For example, a result of 0, a false preference and a step returning true gives
	 * false, and the caller shows a connectivity warning.
	 */
	public boolean checkStreamingOn3G() {
		int networkRet = Utils.checkNetworkConnectivity(context);
		return networkRet != 0 || PreferenceHelper.getPreferenceBoolean("allowStreamIn3G") || checkoutStep.isMobileDataConstraintChecked() == false;
	}

	/**
	 * Check whether streaming is allowed on the current network; if so, continue to do the updateSession
	 */
	public void startCheckout() {
		// The callback is reattached to the shared instance on each start, because other
		// controllers may have replaced it since.
		if(checkStreamingOn3G()) {
			WebTvApiRequest request = WebTvApiRequest.getInstance();
			request.setCallback(this);
			request.updateSession(true);
		} else {
			checkoutUIEvent.onConnectivityWarning();
		}
	}

	/**
	 * @param productId
	 * @description Requests the mobile ID before continuing the checkout
	 */
	public void startCheckoutWithMobile(String productId) {
		// Unlike the three-argument overload, this asks the server for the mobile ID first. The
		// GetMobileId branch then calls the five-argument afterPrepareCheckout with a NonceMatch.
		if (checkStreamingOn3G()) {
			WebTvApiRequest request = WebTvApiRequest.getInstance();
			request.setCallback(this);
			request.getMobileId(true, productId);
		} else {
			checkoutUIEvent.onConnectivityWarning();
		}
	}

	/**
	 * Skips the GetMobileId round trip and hands the request straight to the step, with a null
	 * NonceMatch and the nonce in the mobileId slot.
	 */
	public void startCheckoutWithMobile(String prefix, String nonce, String parentalPin) {

		if(checkStreamingOn3G()) {
			WebTvApiRequest request = WebTvApiRequest.getInstance();
			request.setCallback(this);
			if(nonce != null && !"".equals(nonce)) {
				checkoutStep.afterPrepareCheckout(request, Utils.getNetworkConectivity(context), null, nonce, parentalPin);
			} else {
				// A null or empty nonce also drops the parental PIN. For example, nonce "" with
				// PIN "1234" sends "" for both values.
				checkoutStep.afterPrepareCheckout(request, Utils.getNetworkConectivity(context), null, "", "");
			}
		} else {
			checkoutUIEvent.onConnectivityWarning();
		}
	}

	/**
	 * The userId goes in the mobileId slot of the five-argument step call, again with a null
	 * NonceMatch.
	 */
	public void startCheckoutWithCsl(String nonce, String userId, String parentalPin) {
		if(checkStreamingOn3G()) {
			WebTvApiRequest request = WebTvApiRequest.getInstance();
			request.setCallback(this);
			if(userId != null && !"".equals(userId)) {
				checkoutStep.afterPrepareCheckout(request, Utils.getNetworkConectivity(context), null, userId, parentalPin);
			} else {
			// As in the mobile variant, an empty userId sends empty strings for both the ID and
			// the PIN.
			checkoutStep.afterPrepareCheckout(request, Utils.getNetworkConectivity(context), null, "", "");
			}
		} else {
			checkoutUIEvent.onConnectivityWarning();
		}
	}

	/**
	 * Uses the three-argument step call with userId and PIN only; no NonceMatch or connectivity
	 * string is passed.
	 */
	public void startCheckoutWithGiftCode(String productId, String userId, String parentalPin) {
		if(checkStreamingOn3G()) {
			WebTvApiRequest request = WebTvApiRequest.getInstance();
			request.setCallback(this);
			checkoutStep.afterPrepareCheckout(request, userId, parentalPin);
		} else {
			checkoutUIEvent.onConnectivityWarning();
		}
	}

	/**
	 * Same path as the gift-code start. The reply type set by the step decides which branch of
	 * onResponseReceived handles it.
	 */
	public void startCheckoutWithEye(String productId, String userId, String parentalPin) {
		if(checkStreamingOn3G()) {
			WebTvApiRequest request = WebTvApiRequest.getInstance();
			request.setCallback(this);
			checkoutStep.afterPrepareCheckout(request, userId, parentalPin);
		} else {
			checkoutUIEvent.onConnectivityWarning();
		}
	}



	/**
	 * Treats the first stream of the first group as an HLS master playlist. It fetches that
	 * playlist, follows the line after the first #EXT-X-STREAM-INF tag to a variant playlist,
	 * fetches the variant, and inspects its first #EXT-X-KEY tag. A key whose URI does not start
	 * with the one fixed prefix checked below counts as encrypted; a failed fetch or a missing tag
	 * counts as not encrypted.
	 */
	private void detectEncryptedVideo(List<List<StreamInfo>> playlist, final DetectEncryptedVideoCallback callback) {
		if(playlist != null && playlist.size() > 0) {
			String mainVideoUrl = playlist.get(0).get(0).getUrl();

			HttpRequestItem httpRequestItem = new HttpRequestItem();
			httpRequestItem.setUrl(mainVideoUrl);

			AsyncHttpGet asyncHttpGet = new AsyncHttpGet();
			asyncHttpGet.setCallback(new AsyncHttpCallback() {
				@Override
				public void onSuccess(String response) {
					// Normalising CRLF first keeps a trailing carriage return out of each line,
					// which would otherwise end up in the variant URL built below.
					String newResponse = response.replace("\r\n", "\n");

					String[] line = newResponse.split("\\n");
					for (int n = 0; n < line.length; ++n) {
						// Only the first variant listed is inspected.
						if (line[n].startsWith("#EXT-X-STREAM-INF:")) {
							String nextLine = line[n + 1];
							// A relative variant URI is resolved against the master's directory. For
							// example, master "a/b/index.m3u8" with next line "hi/v.m3u8" gives
							// "a/b/hi/v.m3u8"; an absolute URI such as "https://h/v.m3u8" is taken as it is.
							String streamUrl = nextLine.contains("://") ? nextLine : mainVideoUrl.substring(0, mainVideoUrl.lastIndexOf('/') + 1) + nextLine;

							HttpRequestItem httpRequestItem = new HttpRequestItem();
							httpRequestItem.setUrl(streamUrl);

							AsyncHttpGet asyncHttpGet = new AsyncHttpGet();
							asyncHttpGet.setCallback(new AsyncHttpCallback() {
								@Override
								public void onSuccess(String response) {
									String newResponse = response.replace("\r\n", "\n");

									String[] line = newResponse.split("\\n");
									boolean isEncrypted = false;
									for (int n = 0; n < line.length; ++n) {
										// Only the first key tag decides the result; the loop
										// breaks whether or not that key matches the prefix.
										if (line[n].startsWith("#EXT-X-KEY:")) {
											if(!line[n].contains(",URI=\"https://wstreamks.now.com/")) {
												isEncrypted = true;
												Log.i(TAG, "Video is encrypted");
												callback.callback(true);
											}
											break;
										}
									}

									// isEncrypted stops a second, false callback after the true
									// one has already been sent.
									if(!isEncrypted) {
										Log.i(TAG, "Video is not encrypted(3)");
										callback.callback(false);
									}
								}

								@Override
								public void onFailure(Exception error) {
									Log.i(TAG, "Video is not encrypted(2): " + error);
									callback.callback(false);
								}
							});

							// The variant fetch uses plain execute, not the version-dependent
							// executor choice made for the master fetch.
							asyncHttpGet.execute(httpRequestItem);
							// Returning here keeps the not-encrypted fallback below from also
							// firing once a variant fetch is under way.
							return;
						}
					}

					// Reached when the master has no #EXT-X-STREAM-INF tag, for example when the
					// URL already points at a media playlist.
					Log.i(TAG, "Video is not encrypted(4)");
					callback.callback(false);
				}

				@Override
				public void onFailure(Exception error) {
					Log.i(TAG, "Video is not encrypted(1): " + error);
					callback.callback(false);
				}
			});

			// From API 11, AsyncTask.execute runs tasks one at a time on a serial executor, so the
			// thread pool is requested explicitly there; older versions already run execute in
			// parallel.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				//below API11
				asyncHttpGet.execute(httpRequestItem);
			} else {
				//API11 or above
				asyncHttpGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						httpRequestItem);
			}
		}
	}
	@Override
	public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType requestType, String responseString) {

		Log.d(TAG, requestType.toString() + " response: " + responseString);

		switch(requestType) {
		case UpdateSession:
			// A reply that parses but carries a code other than SUCCESS is reported as
			// PARSE_JSON_FAILED, not as its own code.
			UpdateSessionResponseHandler updateSessionResponseHandler = new UpdateSessionResponseHandler();

			// parse update session response
			if(updateSessionResponseHandler.parseResponse(responseString)) {
				if(SUCCESS.equals(updateSessionResponseHandler.getResponseCode())) {// response status is success
					WebTvApiRequest request = WebTvApiRequest.getInstance();
					request.setCallback(this);
					checkoutStep.afterPrepareCheckout(request);
				} else {
					checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
				}
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		case getLiveURLForEye:
		case getVodURLForEye:
		case getLiveURLForCsl:
		case getVodURLForCsl:
		case GetLiveUrl:
		case GetVodUrl:
			// The stream type comes from the step's concrete class. When the step is none of the
			// four checked classes, the handler keeps its own default stream type.
			GetUrlResponseHandler getUrlResponseHandler = new GetUrlResponseHandler();
			if(checkoutStep instanceof LiveChannelCheckout) {
			    getUrlResponseHandler.setStreamType(((LiveChannelCheckout)checkoutStep).getStreamType());
			}
			if(checkoutStep instanceof OnDemandCheckout) {
			    getUrlResponseHandler.setStreamType(((OnDemandCheckout)checkoutStep).getStreamType());
			}
			if(checkoutStep instanceof VODCheckout) {
			    getUrlResponseHandler.setStreamType(((VODCheckout)checkoutStep).getStreamType());
			}
			if(checkoutStep instanceof ProgramHighlightCheckout) {
			    getUrlResponseHandler.setStreamType(((ProgramHighlightCheckout)checkoutStep).getStreamType());
			}
			if(getUrlResponseHandler.parseResponse(responseString)) {
				if(SUCCESS.equals(getUrlResponseHandler.getResponseCode())) {
					// A non-null, non-empty ccDomain marks a reply that carries concurrency data,
					// which selects the WithConcurrent overloads.
					if (getUrlResponseHandler.getCcDomain() != null && !getUrlResponseHandler.getCcDomain().equals("")) {
					    if (checkoutUIEvent instanceof CheckoutUIEventEncrypt == true) {
							// Detection runs asynchronously, so the listener gets the playlist
							// only after both playlist fetches have completed or failed.
							detectEncryptedVideo(getUrlResponseHandler.getPlaylist(), new DetectEncryptedVideoCallback() {
								@Override
								public void callback(boolean isEncrypted) {
									CheckoutUIEventEncrypt checkout = (CheckoutUIEventEncrypt)checkoutUIEvent;
									checkout.onReceivedPlaylistWithConcurrent(getUrlResponseHandler.getPlaylist(), getUrlResponseHandler.getServiceName(), getUrlResponseHandler.getBookmark(), getUrlResponseHandler.getCcCustId(), getUrlResponseHandler.getCcDomain(), getUrlResponseHandler.getCcPoolType(), isEncrypted, getUrlResponseHandler.getDrmToken());
								}
							});
						} else {
							checkoutUIEvent.onReceivedPlaylistWithConcurrent(getUrlResponseHandler.getPlaylist(), getUrlResponseHandler.getServiceName(), getUrlResponseHandler.getBookmark(), getUrlResponseHandler.getCcCustId(), getUrlResponseHandler.getCcDomain(), getUrlResponseHandler.getCcPoolType(), getUrlResponseHandler.getDrmToken());
						}
					} else {
					    if (checkoutUIEvent instanceof CheckoutUIEventEncrypt == true) {
							detectEncryptedVideo(getUrlResponseHandler.getPlaylist(), new DetectEncryptedVideoCallback() {
								@Override
								public void callback(boolean isEncrypted) {
									CheckoutUIEventEncrypt checkout = (CheckoutUIEventEncrypt)checkoutUIEvent;
									checkout.onReceivedPlaylist(getUrlResponseHandler.getPlaylist(), getUrlResponseHandler.getServiceName(), getUrlResponseHandler.getBookmark(), isEncrypted, getUrlResponseHandler.getDrmToken());
								}
							});
						} else {
							checkoutUIEvent.onReceivedPlaylist(getUrlResponseHandler.getPlaylist(), getUrlResponseHandler.getServiceName(), getUrlResponseHandler.getBookmark(), getUrlResponseHandler.getDrmToken());
						}
					}
				} else {
					// The same NEED_SUB code is reported as NoVAS once a mobile ID has been
					// obtained, and as onNeedSubscription otherwise.
					if(NEED_SUB.equals(getUrlResponseHandler.getResponseCode())) {
						if(mobileIdExists==true)
							checkoutUIEvent.onCheckoutFailed(NoVAS);
						else
							checkoutUIEvent.onNeedSubscription();
					} else if(NOT_LOGIN.equals(getUrlResponseHandler.getResponseCode())) {
						checkoutUIEvent.onNotLoggedIn();
					}
					else if(BINDING_NOT_FOUND.equals(getUrlResponseHandler.getResponseCode())) {
						checkoutUIEvent.onNotBinded();
					}
					else if(FIRST_TIME_SETUP.equals(getUrlResponseHandler.getResponseCode()) ||
								NO_PIN.equals(getUrlResponseHandler.getResponseCode()) ||
								INVALID_PIN.equals(getUrlResponseHandler.getResponseCode())) {

						checkoutUIEvent.onParentalLock(getUrlResponseHandler.getResponseCode());
					} else if(ACCOUNT_NOT_REGISTER.equals(getUrlResponseHandler.getResponseCode())||
								DEVICE_NOT_REGISTER.equals(getUrlResponseHandler.getResponseCode())) {
						checkoutUIEvent.onDeviceRegistration(getUrlResponseHandler.getResponseCode());
					} else if(ACCOUNT_NOT_FOUND.equals(getUrlResponseHandler.getResponseCode()) ||
								NOT_SUBSCRIBED.equals(getUrlResponseHandler.getResponseCode())) {

						checkoutUIEvent.onAccountNotFound_BPL();
					} else if(AVAILABLE_DEVICE_SLOT.equals(getUrlResponseHandler.getResponseCode() )) {

						checkoutUIEvent.onAvailableDeviceSlot_BPL();
					} else if(NOT_REGISTERED_DEVICE.equals(getUrlResponseHandler.getResponseCode())) {

						checkoutUIEvent.onNotRegisteredDevice_BPL();

					} else if(GEO_CHECK_FAIL.equals(getUrlResponseHandler.getResponseCode())) {
						checkoutUIEvent.onGeocheckFail();
					} else if(SYSTEM_MAINTENANCE.equals(getUrlResponseHandler.getResponseCode())) {
						checkoutUIEvent.onSystemMaintenance();
					} else {
						checkoutUIEvent.onCheckoutFailed(getUrlResponseHandler.getResponseCode());
					}
				}
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		// Checks a shorter list of codes. Here NEED_SUB always calls onNeedSubscription, whatever
		// mobileIdExists holds.
		case VerifyNowIdPassword:
		case CheckoutSpecialFeature:
			BaseResponseHandler baseResponseHandler = new BaseResponseHandler();
			if(baseResponseHandler.parseResponse(responseString)) {
				if(SUCCESS.equals(baseResponseHandler.getResponseCode())) {
					// Trigger onSuccess event:
					checkoutUIEvent.onSuccess();
				} else if(BINDING_NOT_FOUND.equals(baseResponseHandler.getResponseCode())) {
					// Display not binding error:
					checkoutUIEvent.onNotBinded();
				} else if(NEED_SUB.equals(baseResponseHandler.getResponseCode())) {
					// Display invalid subscription error:
					checkoutUIEvent.onNeedSubscription();
				}else if(NOT_LOGIN.equals(baseResponseHandler.getResponseCode())) {
					// If no NowID session opened, display error:
					checkoutUIEvent.onNotLoggedIn();
				} else if (GEO_CHECK_FAIL.equals(baseResponseHandler.getResponseCode())) {
					checkoutUIEvent.onGeocheckFail();
				} else if(SYSTEM_MAINTENANCE.equals(baseResponseHandler.getResponseCode())) {
					checkoutUIEvent.onSystemMaintenance();
				} else {
				    checkoutUIEvent.onCheckoutFailed(baseResponseHandler.getResponseCode());
				}
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		case GetMobileId:
			Log.v("GetMobileId", "GetMobileId");
			// The secret and iv from the constructor are passed here and nowhere else.
			GetMobileIdResponseHandler getMobileIdResponseHandler = new GetMobileIdResponseHandler(secret,iv);
			WebTvApiRequest instance = WebTvApiRequest.getInstance();
			// The shared instance gets this controller as callback before either step call below,
			// so the follow-up request reports back here.
			instance.setCallback(this);
			// A null or empty reply does not fail the checkout; it continues without a mobile ID,
			// passing a null NonceMatch and empty strings.
			if (responseString != null && !"".equals(responseString) ) {
				if(getMobileIdResponseHandler.parseResponse(responseString)) {
					if(SUCCESS.equals(getMobileIdResponseHandler.getResponseCode())) {
						Log.v(TAG, "GetMobileId on success");
						// The step is called even when the returned ID is empty; only the flag
						// depends on the ID being present.
						if(getMobileIdResponseHandler.getMobileId()!=null && !"".equals(getMobileIdResponseHandler.getMobileId()))
							mobileIdExists = true;
						// The NonceMatch pairs the nonce held by the shared request with the one
						// in the reply. The step decides what a mismatch means.
						checkoutStep.afterPrepareCheckout(instance, Utils.getNetworkConectivity(context), new CheckoutFlowController.NonceMatch(WebTvApiRequest.getInstance().getNonce(),getMobileIdResponseHandler.getNonce()), getMobileIdResponseHandler.getMobileId(), "");
					} else {
						checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
					}
				} else {
					checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
				}
			}else {// empty response: continue without mobile ID
				checkoutStep.afterPrepareCheckout(instance, Utils.getNetworkConectivity(context), null, "", "");
			}
			break;
		case GetMTNVodUrl:
		case GetDownloadURL:
			Log.d(TAG, requestType.toString() + " response");
			GetUrlResponseHandler getUrlResponseHandler1 = new GetUrlResponseHandler();
			// These replies are always parsed as ADAPTIVE streams and skip encryption detection,
			// even for a CheckoutUIEventEncrypt listener.
			getUrlResponseHandler1.setStreamType(StreamInfo.StreamType.ADAPTIVE);

			if(getUrlResponseHandler1.parseResponse(responseString)) {
				if(SUCCESS.equals(getUrlResponseHandler1.getResponseCode())) {
					if (getUrlResponseHandler1.getCcDomain() != null && !getUrlResponseHandler1.getCcDomain().equals("")) {
						checkoutUIEvent.onReceivedPlaylistWithConcurrent(getUrlResponseHandler1.getPlaylist(), getUrlResponseHandler1.getServiceName(), getUrlResponseHandler1.getBookmark(),getUrlResponseHandler1.getCcCustId(),getUrlResponseHandler1.getCcDomain(),getUrlResponseHandler1.getCcPoolType(),getUrlResponseHandler1.getDrmToken());
					} else {
						checkoutUIEvent.onReceivedPlaylist(getUrlResponseHandler1.getPlaylist(), getUrlResponseHandler1.getServiceName(), getUrlResponseHandler1.getBookmark(),getUrlResponseHandler1.getDrmToken());
					}
				} else {
					if(NEED_SUB.equals(getUrlResponseHandler1.getResponseCode())) {
						if (mobileIdExists == true)
							checkoutUIEvent.onCheckoutFailed(NoVAS);
						else
							checkoutUIEvent.onNeedSubscription();
					} else if(NOT_LOGIN.equals(getUrlResponseHandler1.getResponseCode())) {
						checkoutUIEvent.onNotLoggedIn();
					}
					else if(BINDING_NOT_FOUND.equals(getUrlResponseHandler1.getResponseCode())) {
						checkoutUIEvent.onNotBinded();
					}
					else if(FIRST_TIME_SETUP.equals(getUrlResponseHandler1.getResponseCode()) ||
							NO_PIN.equals(getUrlResponseHandler1.getResponseCode()) ||
							INVALID_PIN.equals(getUrlResponseHandler1.getResponseCode())) {

						checkoutUIEvent.onParentalLock(getUrlResponseHandler1.getResponseCode());
					} else if(ACCOUNT_NOT_REGISTER.equals(getUrlResponseHandler1.getResponseCode())||
							DEVICE_NOT_REGISTER.equals(getUrlResponseHandler1.getResponseCode())) {
						checkoutUIEvent.onDeviceRegistration(getUrlResponseHandler1.getResponseCode());
					} else {
						checkoutUIEvent.onCheckoutFailed(getUrlResponseHandler1.getResponseCode());
					}

				}
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		case AuthToPlay:
			Log.d(TAG, "AuthToPlay response");

			BaseResponseHandler authToPlayResponseHandler = new BaseResponseHandler();
			// Only SUCCESS is recognised; every other parsed code is passed to onCheckoutFailed as
			// it stands.
			if(authToPlayResponseHandler.parseResponse(responseString)) {
				if(SUCCESS.equals(authToPlayResponseHandler.getResponseCode())) {
					checkoutUIEvent.onSuccess();
				} else {
					checkoutUIEvent.onCheckoutFailed(authToPlayResponseHandler.getResponseCode());
				}
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		case GetTrailerURL:
			Log.d(TAG, "GetTrailerURL response");

			GetUrlResponseHandler getTrailerUrlResponseHandler = new GetUrlResponseHandler();
			getTrailerUrlResponseHandler.setStreamType(StreamInfo.StreamType.ADAPTIVE);
			// Besides SUCCESS, only SYSTEM_MAINTENANCE gets its own event; every other code is
			// reported raw.
			if(getTrailerUrlResponseHandler.parseResponse(responseString)) {
				if(SUCCESS.equals(getTrailerUrlResponseHandler.getResponseCode())) {
					if (getTrailerUrlResponseHandler.getCcDomain() != null && !getTrailerUrlResponseHandler.getCcDomain().equals("")) {
						checkoutUIEvent.onReceivedPlaylistWithConcurrent(getTrailerUrlResponseHandler.getPlaylist(), getTrailerUrlResponseHandler.getServiceName(), getTrailerUrlResponseHandler.getBookmark(), getTrailerUrlResponseHandler.getCcCustId(), getTrailerUrlResponseHandler.getCcDomain(), getTrailerUrlResponseHandler.getCcPoolType(),getTrailerUrlResponseHandler.getDrmToken());
					} else {
						checkoutUIEvent.onReceivedPlaylist(getTrailerUrlResponseHandler.getPlaylist(), getTrailerUrlResponseHandler.getServiceName(), getTrailerUrlResponseHandler.getBookmark(),getTrailerUrlResponseHandler.getDrmToken());
					}
				} else if (SYSTEM_MAINTENANCE.equals(getTrailerUrlResponseHandler.getResponseCode())) {
					checkoutUIEvent.onSystemMaintenance();
				} else {
					checkoutUIEvent.onCheckoutFailed(getTrailerUrlResponseHandler.getResponseCode());
				}
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		case checkParentalLock:
			Log.d(TAG, requestType.toString() + " response");
			GetUrlResponseHandler checkPinResponseHandler = new GetUrlResponseHandler();
			checkPinResponseHandler.setStreamType(StreamInfo.StreamType.ADAPTIVE);

			try {
				// The JSON is read directly rather than through parseResponse. A missing
				// responseCode key makes getString throw, which ends in PARSE_JSON_FAILED.
				JSONObject responseJson = new JSONObject(responseString);
				String responseCode = responseJson.getString("responseCode");
				checkPinResponseHandler.setResponseCode(responseCode);
				// Success is tested ignoring case, so any casing of SUCCESS ends here.
				// checkVEResponseCode therefore never reaches its playlist branch with this
				// handler, which holds no playlist.
				if("SUCCESS".equalsIgnoreCase(responseCode)) {
					checkoutUIEvent.onSuccess();
				} else {
					checkVEResponseCode(checkPinResponseHandler);
				}
			} catch(JSONException e) {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
				e.printStackTrace();
			}
			break;
		case CheckoutVEPPV:
			Log.d(TAG, requestType.toString() + " response");
			GetUrlResponseHandler getUrlResponseHandler2 = new GetUrlResponseHandler();
			// Uses the stream type of a VEPPVCheckout step and falls back to ADAPTIVE for any
			// other step.
			if(checkoutStep instanceof VEPPVCheckout) {
				getUrlResponseHandler2.setStreamType(((VEPPVCheckout)checkoutStep).getStreamType());
			} else {
			    getUrlResponseHandler2.setStreamType(StreamInfo.StreamType.ADAPTIVE);
			}

			if(getUrlResponseHandler2.parseResponse(responseString)) {
				checkVEResponseCode(getUrlResponseHandler2);
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		case CheckoutVESVOD:
			Log.d(TAG, requestType.toString() + " response");
			GetUrlResponseHandler getUrlResponseHandler3 = new GetUrlResponseHandler();
			// Uses the stream type of a VESVODCheckout step and falls back to ADAPTIVE for any
			// other step.
			if(checkoutStep instanceof VESVODCheckout) {
				getUrlResponseHandler3.setStreamType(((VESVODCheckout)checkoutStep).getStreamType());
			} else {
			    getUrlResponseHandler3.setStreamType(StreamInfo.StreamType.ADAPTIVE);
			}

			if(getUrlResponseHandler3.parseResponse(responseString)) {
				checkVEResponseCode(getUrlResponseHandler3);
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		default: break;
		}
	}

	/**
	 * Maps a parsed VE or parental-lock code to the listener with the same order and mapping as
	 * the URL branch, but without encryption detection. SUCCESS delivers the playlist, with
	 * concurrency data when ccDomain is non-empty, and an unlisted code is passed through raw.
	 */
	private void checkVEResponseCode(GetUrlResponseHandler handler) {
		String responseCode = handler.getResponseCode();
		if(SUCCESS.equals(responseCode)) {
			if (handler.getCcDomain() != null && !handler.getCcDomain().equals("")) {
				checkoutUIEvent.onReceivedPlaylistWithConcurrent(handler.getPlaylist(), handler.getServiceName(), handler.getBookmark(), handler.getCcCustId(), handler.getCcDomain(), handler.getCcPoolType(), handler.getDrmToken());
			} else {
				checkoutUIEvent.onReceivedPlaylist(handler.getPlaylist(), handler.getServiceName(), handler.getBookmark(), handler.getDrmToken());
			}
		} else {
			if(NEED_SUB.equals(responseCode)) {
				// As in the URL branches, a NEED_SUB code after a mobile ID was obtained becomes
				// NoVAS.
				if(mobileIdExists==true)
					checkoutUIEvent.onCheckoutFailed(NoVAS);
				else
					checkoutUIEvent.onNeedSubscription();
			} else if(NOT_LOGIN.equals(responseCode)) {
				checkoutUIEvent.onNotLoggedIn();
			}
			else if(BINDING_NOT_FOUND.equals(responseCode)) {
				checkoutUIEvent.onNotBinded();
			}
			else if(FIRST_TIME_SETUP.equals(responseCode) ||
					NO_PIN.equals(responseCode) ||
					INVALID_PIN.equals(responseCode)) {

				checkoutUIEvent.onParentalLock(responseCode);
			} else if(ACCOUNT_NOT_REGISTER.equals(responseCode)||
					DEVICE_NOT_REGISTER.equals(responseCode)) {
				checkoutUIEvent.onDeviceRegistration(responseCode);
			} else if(ACCOUNT_NOT_FOUND.equals(responseCode) ||
					NOT_SUBSCRIBED.equals(responseCode)) {

				checkoutUIEvent.onAccountNotFound_BPL();
			} else if(AVAILABLE_DEVICE_SLOT.equals(responseCode)) {

				checkoutUIEvent.onAvailableDeviceSlot_BPL();
			} else if(NOT_REGISTERED_DEVICE.equals(responseCode)) {

				checkoutUIEvent.onNotRegisteredDevice_BPL();
			} else if (GEO_CHECK_FAIL.equals(responseCode)) {
				checkoutUIEvent.onGeocheckFail();
			} else if(SYSTEM_MAINTENANCE.equals(responseCode)) {
				checkoutUIEvent.onSystemMaintenance();
			} else {
				checkoutUIEvent.onCheckoutFailed(responseCode);
			}
		}
	}

	@Override
	public void onFailure(WebTvApiRequest.WebTvApiRequestType requestType, String error) {
		Log.e(TAG, "Error occurred during checkout: " + error);
		// Transport failures of every request type end here and forward the raw error text,
		// without any mapping by request type.
		checkoutUIEvent.onCheckoutFailed(error);
	}

}
