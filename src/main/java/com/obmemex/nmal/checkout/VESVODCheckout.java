/*
 * Sends a checkoutVESVODVideo request built from the episode, library and schedule ids of one VOD
 * item. All three afterPrepareCheckout overloads send the same request and ignore forwardTo,
 * nonce, sso and vpToken. The constructors differ only in the stream type they set, which
 * getStreamType reads back.
 */
package com.obmemex.nmal.checkout;

import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.net.WebTvApiRequest;

import java.util.HashMap;

public class VESVODCheckout implements CheckoutFlowController.CheckoutStep {
    private final VOD.VODData product;
    private String appId;
    private StreamInfo.StreamType streamType;
    private HashMap<String, String> otherparams;

    public StreamInfo.StreamType getStreamType(){
        return streamType;
    }

    /**
     * Chains to the three-argument constructor with ADAPTIVE, then stores otherparams; the
     * two-argument form uses FIXED instead.
     */
    public VESVODCheckout(VOD.VODData data, String appId, HashMap<String, String> otherparams) {
        this(data, appId, StreamInfo.StreamType.ADAPTIVE);
        this.otherparams = otherparams;
    }

    public VESVODCheckout(VOD.VODData data, String appId) {
        this(data, appId, StreamInfo.StreamType.FIXED);
    }

    public VESVODCheckout(VOD.VODData product, String appId, StreamInfo.StreamType streamType) {
        this.product = product;
        this.appId = appId;
        this.streamType =streamType;
    }

    /**
     * product must be non-null here, since its getters are called with no check.
     */
    public void afterPrepareCheckout(WebTvApiRequest request) {
        request.checkoutVESVODVideo(this.product.getEpisodeId(), this.product.getLibId(), this.product.getScheduleId());
    }

    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, CheckoutFlowController.NonceMatch match, String nonce, String sso) {
        request.checkoutVESVODVideo(this.product.getEpisodeId(), this.product.getLibId(), this.product.getScheduleId());
    }

    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, String vpToken) {
        request.checkoutVESVODVideo(this.product.getEpisodeId(), this.product.getLibId(), this.product.getScheduleId());
    }

    public boolean isMobileDataConstraintChecked() {
        return true;
    }
}
