/*
 * Builds the special-feature checkout request for one feature, device and app and sends it through
 * a WebTvApiRequest. Which request goes out depends on the overload called and on appId or
 * forwardTo, and an unmatched case sends nothing.
 */
package com.obmemex.nmal.checkout;

import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;

public class SpecialFeatureCheckout implements CheckoutFlowController.CheckoutStep {
    private String featureId;
    private String appId;
    private String deviceId;

    public SpecialFeatureCheckout(String featureId, String deviceId, String appId){
        this.featureId = featureId;
        this.appId = appId;
        this.deviceId = deviceId;
    }

    public void afterPrepareCheckout(WebTvApiRequest request) {
        request.checkoutSpecialFeature(this.featureId, this.deviceId, this.appId);
    }
    /**
     * Only appId "08" or "11" sends the CSL request, with the current NowID read from the login
     * singleton at call time; any other appId sends nothing.
     */
    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, CheckoutFlowController.NonceMatch match, String nonce, String sso) {
        if("08".equals(appId) || "11".equals(appId))
            request.checkoutSpecialFeatureForCsl(this.featureId, NowIDLoginStatus.getInstance().getNowID(),"", this.deviceId, this.appId, forwardTo, match, nonce, sso);
    }
    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, String vpToken) {
        if("eye".equals(forwardTo))
            request.checkoutSpecialFeatureForEye(this.featureId, this.deviceId, vpToken, this.appId);
    }
    
    public boolean isMobileDataConstraintChecked() {
        return false;
    }
}
