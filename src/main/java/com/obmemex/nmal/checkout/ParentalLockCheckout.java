package com.obmemex.nmal.checkout;

import com.obmemex.nmal.net.WebTvApiRequest;

/**
 * Checkout class for parent lock check.
 * 
 *
 */
public class ParentalLockCheckout implements CheckoutFlowController.CheckoutStep {
	private String pin;
	private String productId;

	/**
	 * Class constructor.
	 * 
	 * @param pin
	 *            The PIN to check.
	 * @param productId
	 *            The product ID to check.
	 */
	public ParentalLockCheckout(String productId, String pin) {
		// The argument order is (productId, pin), even though the constructor docs list pin first.
		this.pin = pin;
		this.productId = productId;
	}

	@Override
	public void afterPrepareCheckout(WebTvApiRequest wtApiRequest) {
		wtApiRequest.checkParentalLock(productId, pin);
	}

	@Override
	public void afterPrepareCheckout(WebTvApiRequest wtApiRequest,
			String cslHashData, CheckoutFlowController.NonceMatch nonceMatch, String nonce,
			String now2Id) {

	}

	@Override
	public boolean isMobileDataConstraintChecked() {
		// Returns false, unlike the playback checkout classes, which all return true.
		return false;
	}

	@Override
	public void afterPrepareCheckout(WebTvApiRequest wtApiRequest, String type,
			String code) {

	}
}
