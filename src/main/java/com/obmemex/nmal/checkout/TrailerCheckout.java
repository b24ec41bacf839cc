/*
 * Holds a trailer id, content provider id and app id, and asks the API for the trailer URL when
 * the one-argument afterPrepareCheckout runs; the other two overloads send nothing.
 */
package com.obmemex.nmal.checkout;

import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.net.WebTvApiRequest;

/**
 * Class for getting Trailer URL via TV Web API
 */
public class TrailerCheckout implements CheckoutFlowController.CheckoutStep {
    private String productId;
    private String cpId;
    private VOD.VODData prouduct;
    private String appId;

    /**
     * The trailer id of productInfo, not its product id, becomes productId. A null productInfo
     * returns early and leaves every field null, appId included, until the setters fill them.
     */
    public TrailerCheckout(VOD.VODData productInfo, String appId) {
        if(productInfo == null)return;
        this.appId = appId;
        this.productId = productInfo.getTrailerId();
        this.cpId = productInfo.getCpId();
    }

    public TrailerCheckout(String productId, String cpId, String appId){
        this.productId = productId;
        this.cpId = cpId;
        this.appId = appId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void afterPrepareCheckout(WebTvApiRequest request) {
        request.getTrailerURL(this.productId, this.cpId, this.appId);
    }
    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, CheckoutFlowController.NonceMatch match, String nonce, String sso) {
    }
    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, String vpToken) {
    }

    /**
     * Returns false for trailers, while the VOD and VE steps in this package return true.
     */
    public boolean isMobileDataConstraintChecked() {
        return false;
    }
}
