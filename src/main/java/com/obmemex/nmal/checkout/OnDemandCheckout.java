package com.obmemex.nmal.checkout;

import com.obmemex.nmal.model.OnDemand;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;

/**
 * Checkout class for on demand episode.
 * 
 *
 */
public class OnDemandCheckout implements CheckoutFlowController.CheckoutStep {

	/**
	 * Must not be null. afterPrepareCheckout calls product.getEpisodeId().
	 */
	private final OnDemand.OnDemandEpisode product;
	private StreamInfo.StreamType streamType;
	private String deviceId;
	private String appId;

	/**
	 * Get stream type.
	 * 
	 * @return Stream type.
	 */
	public StreamInfo.StreamType getStreamType() {
		return this.streamType;
	}

	/**
	 * Class constructor.
	 * 
	 * @param product
	 *            The product to play.
	 * 
	 * @param deviceId
	 *            Android device id.
	 * 
	 * @param streamType
	 *            Streaming type.
	 */
	public OnDemandCheckout(OnDemand.OnDemandEpisode product, String deviceId,
			String appId, StreamInfo.StreamType streamType) {
		this.product = product;
		this.deviceId = deviceId;
		this.appId = appId;
		this.streamType = streamType;
	}

	/**
	 * Class constructor.
	 * 
	 * @param product
	 *            The product to play.
	 * 
	 * @param deviceId
	 *            Android device id.
	 */
	public OnDemandCheckout(OnDemand.OnDemandEpisode product, String deviceId,
			String appId) {
		// Without an explicit stream type, FIXED is used.
		this(product, deviceId, appId, StreamInfo.StreamType.FIXED);
	}

	/**
	 * Stays null unless setPin is called, and it is sent to getVodUrl as it stands.
	 */
	private String pin;

	/**
	 * Set a parent lock to the checkout class. <br>
	 * Call this method before starting checkout.
	 * 
	 * @param pin
	 *            Parental lock PIN.
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}

	@Override
	public void afterPrepareCheckout(WebTvApiRequest wtApiRequest) {
		// The now ID is read from the singleton when the request is sent, not when the object is
		// built. The last argument is always null.
		wtApiRequest.getVodUrl(product.getEpisodeId(),
				NowIDLoginStatus.getInstance().getNowID(), pin, deviceId,
				appId, null);
	}

	@Override
	public void afterPrepareCheckout(WebTvApiRequest wtApiRequest,
			String cslHashData, CheckoutFlowController.NonceMatch nonceMatch, String nonce,
			String now2Id) {

	}

	@Override
	public boolean isMobileDataConstraintChecked() {
		// Reports true, so the mobile data constraint applies.
		return true;
	}

	@Override
	public void afterPrepareCheckout(WebTvApiRequest wtApiRequest, String type,
			String code) {

	}
}
