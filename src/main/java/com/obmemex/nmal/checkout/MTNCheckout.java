package com.obmemex.nmal.checkout;

import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.net.WebTvApiRequest;

/**
 * Checkout class for MTN
 */
public class MTNCheckout implements CheckoutFlowController.CheckoutStep {

    private final VOD.VODData product;
    private String seriesId;
    private String purchaseType;
    private String clientId;
    private MTNCheckoutType checkoutType;
    /**
     * These five fields have no setter, so every request sends 0.0 for all three amounts, with HD
     * true and free true.
     */
    private double cashPrice = 0.0;
    private double cashPointPrice = 0.0;
    private double cashPointBalance = 0.0;
    private boolean isHD = true;
    private boolean isFree = true;
    /**
     * Stays null unless setPin is called, and it is passed to the request as it stands.
     */
    private String pin;
    private String deviceName;
    private String appId;

    private StreamInfo.StreamType streamType;

    /**
     * Get stream type.
     * 
     * @return Stream type,options are FIXED and ADAPTIVE.
     */
    public StreamInfo.StreamType getStreamType() {
        return this.streamType;
    }

    /**
     * Checkout type.
     */
    public static enum MTNCheckoutType {
        /**
         * The value names are used as spelled. Renaming one changes name() and valueOf() results.
         */
        DOWNLAOD, PLAY, STREAMING, 

    }

    /**
     * Unlike the other checkout classes, this constructor defaults to ADAPTIVE instead of FIXED.
     */
    public MTNCheckout(VOD.VODData product, String seriesId, String purchaseType,
                      String clientId, String deviceName, MTNCheckoutType checkoutType, String appId) {
        this(product, seriesId, purchaseType, clientId, deviceName, checkoutType, appId,
                StreamInfo.StreamType.ADAPTIVE);
    }

    /**
     * Class constructor.
     * 
     * @param product
     *            Product object.
     * @param seriesId
     *            The series ID of the video to be checkout,pass a empty string
     *            if this video is not an series episode.
     * @param purchaseType
     *            VOD product list type.
     * @param clientId
     *            Android device id.
     * @param checkoutType
     *            MTN checkout type.
     * */
    public MTNCheckout(VOD.VODData product, String seriesId, String purchaseType,
            String clientId, String deviceName, MTNCheckoutType checkoutType, String appId,
            StreamInfo.StreamType streamType) {
        this.product = product;
        this.seriesId = seriesId;
        this.purchaseType = purchaseType;
        this.clientId = clientId;
        this.checkoutType = checkoutType;
        this.appId = appId;
        this.streamType = streamType;
        this.deviceName = deviceName;
    }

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
    public void afterPrepareCheckout(WebTvApiRequest pWebTvApiRequest) {
        // A null checkoutType matches no branch, so no request is sent. streamType is exposed only
        // through the getter and is never passed to a request.
        if (this.checkoutType == MTNCheckoutType.DOWNLAOD) {
            // A null product sends an empty episode ID instead of throwing. The same applies to
            // the two calls below.
            pWebTvApiRequest.getDownloadURL(
            		product!=null?product.getEpisodeId():""
                    , seriesId, cashPrice,
                    cashPointPrice, cashPointBalance, isHD, clientId, deviceName,
                    pin, purchaseType, isFree, appId);
        } else if (this.checkoutType == MTNCheckoutType.PLAY) {
            pWebTvApiRequest.authToPlay(
            		 product!=null?product.getEpisodeId():""
                    , seriesId, cashPrice, cashPointPrice,
                    cashPointBalance, isHD, clientId, deviceName, pin,
                    purchaseType, isFree, appId);
        }

        else if (this.checkoutType == MTNCheckoutType.STREAMING) {
            pWebTvApiRequest.getMTNVodUrl(product!=null?product.getEpisodeId():""
                    ,
                    seriesId, cashPrice, cashPointPrice, cashPointBalance,
                    isHD, clientId, deviceName, pin, purchaseType, isFree, appId);
        } 
    }

    @Override
    public void afterPrepareCheckout(WebTvApiRequest wtApiRequest,
            String cslHashData, CheckoutFlowController.NonceMatch nonceMatch, String nonce,
            String now2Id) {

    }

    @Override
    public boolean isMobileDataConstraintChecked() {
        // Reports true, so the mobile data constraint applies to all three checkout types.
        return true;
    }

    @Override
    public void afterPrepareCheckout(WebTvApiRequest wtApiRequest, String type,
                                     String code) {

    }
}
