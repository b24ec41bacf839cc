package com.obmemex.nmal.checkout;

import com.obmemex.nmal.model.LiveChannel;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.net.WebTvApiRequest;

/**
 * Checkout class for live channel.
 *
 */
public class LiveCheckout implements CheckoutFlowController.CheckoutStep {

    /**
     * Must not be null. afterPrepareCheckout calls product.getId().
     */
    private final LiveChannel.LiveChannelData product;

    private StreamInfo.StreamType streamType;

    private String deviceId;

    private String appId;

    private String audioCode;

    /**
     * Get stream type.
     * @return Stream type,options are FIXED and ADAPTIVE.
     */
    public StreamInfo.StreamType getStreamType() {
        return this.streamType;
    }

    /**
     * Class constructor.
     *
     * @param product    Product object.
     * @param deviceId   Android device ID.
     * @param streamType Streaming type,Option are {@link StreamInfo.StreamType#FIXED} and
     *                   {@link StreamInfo.StreamType#ADAPTIVE} .
     */
    public LiveCheckout(LiveChannel.LiveChannelData product, String audioCode, String deviceId, String appId, StreamInfo.StreamType streamType) {
        this.deviceId = deviceId;
        this.product = product;
        this.audioCode = audioCode;
        this.appId = appId;
        this.streamType = streamType;
    }

    /**
     * Class constructor.
     *
     * @param product  Product object.
     * @param deviceId Android device ID.
     */
    public LiveCheckout(LiveChannel.LiveChannelData product, String audioCode, String deviceId, String appId) {
        // Without an explicit stream type, FIXED is used.
        this(product, audioCode, deviceId, appId, StreamInfo.StreamType.FIXED);
    }

    @Override
    public void afterPrepareCheckout(WebTvApiRequest wtApiRequest) {

        // This request carries no PIN.
        wtApiRequest.getLiveUrl(product.getId(), deviceId, audioCode, appId);
    }

    /**
     * Only the single-argument overload sends a request. This overload and the type/code overload
     * send nothing.
     */
    @Override
    public void afterPrepareCheckout(WebTvApiRequest wtApiRequest, String cslHashData, CheckoutFlowController.NonceMatch nonceMatch, String nonce, String now2Id) {

    }
    @Override
    public boolean isMobileDataConstraintChecked() {
        // Reports true, so the mobile data constraint applies.
        return true;
    }

    @Override
    public void afterPrepareCheckout(WebTvApiRequest wtApiRequest, String type, String code) {

    }
}
