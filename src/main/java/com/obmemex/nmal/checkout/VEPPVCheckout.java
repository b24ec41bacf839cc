/*
 * Carries the purchase details of a pay-per-view item, such as prices, balance, payment method, HD
 * flag, device name and PIN, and sends them in one checkoutVEPPVVideo call when the one-argument
 * afterPrepareCheckout runs. The PIN can be replaced with setPin after construction and before
 * that call. The CSL and vpToken overloads send nothing, and the step reports true for the mobile
 * data check.
 */
package com.obmemex.nmal.checkout;

import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.net.WebTvApiRequest;

public class VEPPVCheckout implements CheckoutFlowController.CheckoutStep {
    private final String productID;
    private String appId;
    private String seriesID;
    private double cashPrice = -1;
    private double cashPointPrice = -1;
    private double cashPointBalance =-1;
    private boolean isHD;
    private String deviceName;
    private String pin = "";
    private CheckoutConstants.VEPaymentMethod paymentMethod ;
    private boolean isFree;
    private StreamInfo.StreamType streamType;

    /**
     * Exposed only through this getter; afterPrepareCheckout does not send the stream type.
     */
    public StreamInfo.StreamType getStreamType(){
        return streamType;
    }

    public VEPPVCheckout(String productID, String appId, String seriesID, double cashPrice, double cashPointPrice, double cashPointBalance, boolean isHD, String deviceName, String pin, CheckoutConstants.VEPaymentMethod paymentMethod, boolean isFree, StreamInfo.StreamType streamType) {
        this.productID = productID;
        this.appId = appId;
        this.seriesID = seriesID;
        this.cashPrice = cashPrice;
        this.cashPointPrice = cashPointPrice;
        this.cashPointBalance = cashPointBalance;
        this.isHD = isHD;
        this.deviceName = deviceName;
        this.pin = pin;
        this.paymentMethod = paymentMethod;
        this.isFree = isFree;
        this.streamType =streamType;
    }

    /**
     * Same as the full constructor, with the stream type set to ADAPTIVE.
     */
    public VEPPVCheckout(String productID, String appId, String seriesID, double cashPrice, double cashPointPrice, double cashPointBalance, boolean isHD, String deviceName, String pin, CheckoutConstants.VEPaymentMethod paymentMethod, boolean isFree) {
        this(productID, appId, seriesID, cashPrice, cashPointPrice, cashPointBalance, isHD, deviceName, pin, paymentMethod, isFree, StreamInfo.StreamType.ADAPTIVE);
    }

    /**
     * Must run before afterPrepareCheckout for the new PIN to be sent, since the request reads
     * this field at call time.
     */
    public void setPin(String pin){
        this.pin = pin;
    }

    public void afterPrepareCheckout(WebTvApiRequest request) {
        request.checkoutVEPPVVideo(this.productID, this.seriesID, this.cashPrice, this.cashPointPrice, this.cashPointBalance, this.isHD, this.deviceName, this.pin, this.paymentMethod, this.isFree);
    }

    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, CheckoutFlowController.NonceMatch match, String nonce, String sso) {
    }
    public void afterPrepareCheckout(WebTvApiRequest request, String forwardTo, String vpToken) {
    }

    public boolean isMobileDataConstraintChecked() {
        return true;
    }
}
