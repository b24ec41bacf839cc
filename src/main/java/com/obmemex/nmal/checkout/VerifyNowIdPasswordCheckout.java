/*
 * Sends the given PIN and app id in a verifyNowIDPassword request from the one-argument
 * afterPrepareCheckout. The other two overloads do nothing, and the step reports false for the
 * mobile data check.
 */
package com.obmemex.nmal.checkout;

import com.obmemex.nmal.net.WebTvApiRequest;

public class VerifyNowIdPasswordCheckout implements CheckoutFlowController.CheckoutStep {
    private String pin;
    private String appId;

    public VerifyNowIdPasswordCheckout(String pin,
                                       String appId
                                       ) {
        this.pin = pin;
        this.appId = appId;
    }

    public void afterPrepareCheckout(WebTvApiRequest request) {
        request.verifyNowIDPassword(this.pin, this.appId);
    }

    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, CheckoutFlowController.NonceMatch match, String nonce, String sso) {
    }
    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, String vpToken) {
    }

    public boolean isMobileDataConstraintChecked() {
        return false;
    }
}
