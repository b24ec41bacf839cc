/*
 * Runs one B2B checkout from start to a single UI event. startCheckout first checks whether the
 * current network permits streaming, then builds a B2BApiRequest, applies the configured host,
 * registers this controller as its callback and hands it to the CheckoutStep, which issues the
 * actual call. onResponseReceived parses GetVodUrl and GetLiveUrl answers and turns the server's
 * response code into one CheckoutUIEvent callback, while onFailure turns request errors into
 * onCheckoutFailed. Both handlers and the optional host are set through the setters and must be in
 * place before startCheckout, because both handlers are used without null checks.
 */
package com.obmemex.nmal.checkout;

import android.content.Context;
import android.util.Log;

import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.net.B2BApiRequest;
import com.obmemex.nmal.net.GetUrlResponseHandler;
import com.obmemex.nmal.util.ErrorCodeMapper;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nmal.util.Utils;

import java.util.List;

/**
 * A controller to control the B2B checkout flow
 */
public class B2BCheckoutFlowController implements B2BApiRequest.Callback {
    private static final String TAG = "B2BCheckoutFlowController";
    /**
     * Read only by checkStreamingOn3G to query the network state.
     */
    private Context context;

    /**
     * Chosen by the caller and invoked once per startCheckout; it decides which request method is
     * sent.
     */
    private CheckoutStep checkoutStep;
    /**
     * Receives every outcome of a checkout, both from startCheckout and from the request
     * callbacks.
     */
    private CheckoutUIEvent checkoutUIEvent;

    /**
     * When this is null, startCheckout leaves the request's host untouched.
     */
    private String apiHost;

    /*
     * Interface definition for the checkout flow
     */
    public interface CheckoutStep {
        /**
         * The request arrives with its host applied and this controller already registered as its
         * callback, so whatever the step sends reports back here.
         */
        void afterPrepareCheckout(B2BApiRequest wtApiRequest);
    }

    /**
     * Interface definition to raise upon UI and Player to handle those events /
     * presentation
     */
    public interface CheckoutUIEvent {

        void onCheckoutFailed(String errorMessage);

        void onReceivedPlaylist(List<List<StreamInfo>> playlist, String drmAcqSisUrl, int drmType);

        void onNeedSubscription();

        void onNotLoggedIn();

        void onHomeWifiOnly();

        void onInvalidToken();

        void onServiceForbidden();

        void onSystemMaintenance();

        void onParentalLock(boolean success);

        /**
         * Raised by startCheckout when mobile-data streaming is not allowed; in that case no
         * request is built and no step runs.
         */
        void onConnectivityWarning();

    }

    /**
     * Class Constructor
     */
    public B2BCheckoutFlowController(Context context) {
        this.context = context;
    }

    public void setCheckoutStepHandler(CheckoutStep pCheckoutStep) {
        this.checkoutStep = pCheckoutStep;
    }

    public void setCheckoutEventHandler(CheckoutUIEvent pCheckoutEvent) {
        this.checkoutUIEvent = pCheckoutEvent;
    }

    public void setApiHost(String pApiHost) {
        apiHost = pApiHost;
    }

    /**
     * Check if streaming is allow at 3G mode.
     * 
     * @return Return true if not on 3G. If on 3G, check if streaming on 3G is
     *         allowed.
     */
    private boolean checkStreamingOn3G() {
        // Return true if not on 3G mode
        if (Utils.checkNetworkConnectivity(context) != 0) {
            return true;
        }

        // Only reached on a connectivity result of 0, so the stored user preference alone decides
        // whether checkout may go ahead.
        return PreferenceHelper.getPreferenceBoolean("allowStreamIn3G");
    }

    /**
     * Start a checkout
     */
    public void startCheckout() {

        // When this check fails, the step handler is never called and the only outcome is the
        // connectivity warning.
        if (checkStreamingOn3G()) {

            B2BApiRequest wtApiRequest = new B2BApiRequest();

            if (apiHost != null)
                wtApiRequest.setApiHost(apiHost);

            // The callback is registered before the step gets the request, because the step may
            // send it at once and the reply must reach onResponseReceived.
            wtApiRequest.setCallback(this);

            checkoutStep.afterPrepareCheckout(wtApiRequest);
        } else
            checkoutUIEvent.onConnectivityWarning();
    }

    @Override
    public void onResponseReceived(B2BApiRequest.B2BApiRequestType pRequestType, String pResponse) {
        GetUrlResponseHandler getUrlResponseHandler;

        // Only the two URL request types are handled; any other type hits default and raises no UI
        // event.
        switch (pRequestType) {
        case GetVodUrl:
            getUrlResponseHandler = new GetUrlResponseHandler();

            // The stream type is set before parseResponse runs, and both cases always use
            // ADAPTIVE.
            getUrlResponseHandler.setStreamType(StreamInfo.StreamType.ADAPTIVE);

            if (getUrlResponseHandler.parseResponse(pResponse)) {
                // The codes are checked in order, and only the first match fires. A code such as
                // "CONCURRENT_PLAYING", or a null code, matches nothing and ends in
                // onCheckoutFailed with the mapped "B2B" error for that code.
                if ("SUCCESS".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onReceivedPlaylist(getUrlResponseHandler.getPlaylist(), getUrlResponseHandler.getServiceName(),
                            getUrlResponseHandler.getBookmark());
                } else if ("NEED_SUB".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onNeedSubscription();
                } else if ("NOT_LOGIN".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onNotLoggedIn();
                } else if ("HOME_WIFI_ONLY".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onHomeWifiOnly();
                } else if ("INVALID_TOKEN".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onInvalidToken();
                } else if ("SERVICE_FORBIDDEN".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onServiceForbidden();
                } else if ("SYSTEM_MAINTENANCE".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onSystemMaintenance();
                } else {
                    checkoutUIEvent.onCheckoutFailed(ErrorCodeMapper.getErrorCode("B2B",
                            getUrlResponseHandler.getResponseCode()));
                }

            } else {
                // When parsing fails, the fixed key "ParseJSONFailed" is mapped, because no
                // response code is available.
                checkoutUIEvent.onCheckoutFailed(ErrorCodeMapper.getErrorCode("B2B",
                        "ParseJSONFailed"));
            }

            break;

        // Live URLs go through the same parsing and code mapping as GetVodUrl.
        case GetLiveUrl:
            getUrlResponseHandler = new GetUrlResponseHandler();

            getUrlResponseHandler.setStreamType(StreamInfo.StreamType.ADAPTIVE);

            if (getUrlResponseHandler.parseResponse(pResponse)) {
                if ("SUCCESS".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onReceivedPlaylist(getUrlResponseHandler.getPlaylist(), getUrlResponseHandler.getServiceName(),
                            getUrlResponseHandler.getBookmark());
                } else if ("NEED_SUB".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onNeedSubscription();
                } else if ("NOT_LOGIN".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onNotLoggedIn();
                } else if ("HOME_WIFI_ONLY".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onHomeWifiOnly();
                } else if ("INVALID_TOKEN".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onInvalidToken();
                } else if ("SERVICE_FORBIDDEN".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onServiceForbidden();
                } else if ("SYSTEM_MAINTENANCE".equals(getUrlResponseHandler.getResponseCode())) {
                    checkoutUIEvent.onSystemMaintenance();
                } else {
                    checkoutUIEvent.onCheckoutFailed(ErrorCodeMapper.getErrorCode("B2B",
                            getUrlResponseHandler.getResponseCode()));
                }

            } else {
                checkoutUIEvent.onCheckoutFailed(ErrorCodeMapper.getErrorCode("B2B",
                        "ParseJSONFailed"));
            }
            break;

        default:
            break;
        }

    }

    @Override
    public void onFailure(B2BApiRequest.B2BApiRequestType pRequestType, String pErrorMsg) {
        Log.e(TAG, "Error occurred during checkout: " + pErrorMsg);

        // The raw failure message is used as the lookup key under "B2B", the same mapping that
        // unknown response codes get.
        checkoutUIEvent.onCheckoutFailed(ErrorCodeMapper.getErrorCode("B2B", pErrorMsg));
    }

}
