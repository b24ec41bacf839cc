package com.obmemex.nmal.checkout;

import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.net.WebTvApiRequest;

/**
 * Checkout class for live channel.
 * 
 */
public class LiveChannelCheckout implements CheckoutFlowController.CheckoutStep {

	/**
	 * Must not be null. Every request overload calls product.getId().
	 */
	private final LiveCatalog.LiveCatalogChannelData product;
	private StreamInfo.StreamType streamType;
	private String deviceId;
	private String audioCode;
	/**
	 * Defaults to an empty string, so getLiveUrl receives "" rather than null when setPin was
	 * never called.
	 */
	private String pin = "";
	private String appId;

	/**
	 * Get stream type.
	 * 
	 * @return Stream type,options are FIXED and ADAPTIVE.
	 */
	public StreamInfo.StreamType getStreamType() {
		return this.streamType;
	}

	/**
	 * Class constructor.
	 * 
	 * @param product
	 *            Product object.
	 * @param audioCode
	 *            The audio track code of the video to be checkout. If there's
	 *            only one audio track, just pass null. If there are more than
	 *            one audio track, the app will store the last played audio.
	 *            Next time when the user uses this app to play the same video,
	 *            the app need to pass the audio track to the checkout class.
	 * @param deviceId
	 *            Android device ID.
	 * @param streamType
	 *            Streaming type,Option are FIXED and ADAPTIVE.
	 */
	public LiveChannelCheckout(LiveCatalog.LiveCatalogChannelData product,
			String audioCode, String deviceId, String appId,
			StreamInfo.StreamType streamType) {
		this.deviceId = deviceId;
		this.product = product;
		this.audioCode = audioCode;
		this.appId = appId;
		this.streamType = streamType;
	}

	/**
	 * Class constructor.
	 * 
	 * @param product
	 *            Product object.
	 * @param audioCode
	 *            The audio track code of the video to be checkout. If there's
	 *            only one audio track, just pass null. If there are more than
	 *            one audio track, the app will store the last played audio.
	 *            Next time when the user uses this app to play the same video,
	 *            the app need to pass the audio track to the checkout class.
	 * @param deviceId
	 *            Android device ID.
	 * */
	public LiveChannelCheckout(LiveCatalog.LiveCatalogChannelData product,
			String audioCode, String deviceId, String appId) {
		// Without an explicit stream type, FIXED is used.
		this(product, audioCode, deviceId, appId, StreamInfo.StreamType.FIXED);
	}

	/**
	 * Set a parent lock to the checkout class. <br>
	 * Call this method before starting checkout.
	 * 
	 * @param pin
	 *            Parental lock PIN.
	 */
	public void setPin(String pin) {
		// Passing null here replaces the empty-string default.
		this.pin = pin;
	}

	/**
	 * Get the PIN used in the checkout.
	 * 
	 * @return The PIN used in the checkout.
	 */
	public String getPin() {
		return this.pin;
	}

	@Override
	public void afterPrepareCheckout(WebTvApiRequest wtApiRequest) {
		// Only this overload sends the PIN set through setPin.
		wtApiRequest.getLiveUrl(product.getId(), deviceId, audioCode, appId,
				pin);
	}

	@Override
	public void afterPrepareCheckout(WebTvApiRequest wtApiRequest,
			String cslHashData, CheckoutFlowController.NonceMatch nonceMatch, String nonce,
			String now2Id) {
		// The CSL request sends an empty PIN, not the one set through setPin.
		wtApiRequest.getLiveUrlForCsl(product.getId(), deviceId, audioCode,
				appId, "", cslHashData, nonceMatch, nonce, now2Id);

	}

	@Override
	public boolean isMobileDataConstraintChecked() {
		// Reports true, so the mobile data constraint applies to live channel playback.
		return true;
	}


	@Override
	public void afterPrepareCheckout(WebTvApiRequest wtApiRequest, String type,
			String code) {

		// Only the exact, case-sensitive type "eye" selects that request. Any other type,
		// including null, is sent as a gift code type.
		if ("eye".equals(type)) {
			wtApiRequest.getLiveUrlForEye(product.getId(), deviceId, code, appId);
		} else {
			wtApiRequest.getLiveUrlWithGiftCode(product.getId(), deviceId, type,
					code, appId);
		}

	}
}
