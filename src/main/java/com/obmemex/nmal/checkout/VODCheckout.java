/*
 * Asks the API for a video URL for one VOD episode on a given device and app, choosing the request
 * by overload: plain, CSL with nonce and sso, or one tied to a vpToken. The plain and CSL paths
 * read the current NowID from the login singleton at call time and send the PIN from setPin, which
 * stays null if never set.
 */
package com.obmemex.nmal.checkout;

import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;

import java.util.HashMap;

/**
 * Class for getting Video URL via TV Web API
 */
public class VODCheckout implements CheckoutFlowController.CheckoutStep{
    private final VOD.VODData product;
    private String deviceId;
    private String appId;
    private String pin;
    private StreamInfo.StreamType streamType;
    private HashMap<String, String> otherparams;

    public StreamInfo.StreamType getStreamType(){
        return streamType;
    }

    /**
     * Only this constructor sets otherparams, which the plain request passes on; the others leave
     * it null. It picks ADAPTIVE, while the three-argument form picks FIXED.
     */
    public VODCheckout(VOD.VODData data, String deviceId, String appId, HashMap<String, String> otherparams) {
        this(data, deviceId, appId, StreamInfo.StreamType.ADAPTIVE);
        this.otherparams = otherparams;
    }

    public VODCheckout(VOD.VODData data, String deviceId, String appId) {
        this(data, deviceId, appId, StreamInfo.StreamType.FIXED);
    }

    public VODCheckout(VOD.VODData product, String deviceId, String appId, StreamInfo.StreamType streamType) {
        this.product = product;
        this.deviceId = deviceId;
        this.appId = appId;
        this.streamType =streamType;
    }

    public void setPin(String pin){
        this.pin = pin;
    }

    public void afterPrepareCheckout(WebTvApiRequest request) {
        request.getVodUrl(product.getEpisodeId(), NowIDLoginStatus.getInstance().getNowID(), pin ,this.deviceId, this.appId, this.otherparams);
    }

    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, CheckoutFlowController.NonceMatch match, String nonce, String sso) {
        request.getVodUrlForCsl(product.getEpisodeId(), NowIDLoginStatus.getInstance().getNowID(), pin ,this.deviceId, this.appId, forwardTo, match, nonce, sso);
    }

    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, String vpToken) {
        // Sends only when forwardTo is "eye"; a null forwardTo is handled because the literal
        // calls equals.
        if("eye".equals(forwardTo))
            request.getVodUrlForEye(product.getEpisodeId(), this.deviceId, vpToken, this.appId);
    }

    public boolean isMobileDataConstraintChecked() {
        return true;
    }
}
