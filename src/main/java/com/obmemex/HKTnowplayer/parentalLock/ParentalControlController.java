/*
 * Takes raw server replies for four parental lock requests and turns each one into a call on the
 * ControllerCallBack it holds. Each reply is parsed by a new ParentalControlResponseHandler. Its
 * code is checked first against SUCCESS and then against the failure codes accepted for that
 * request type, and an accepted failure is passed on with its code. Transport failures skip
 * parsing and forward their code to onFailure. The fragments shown build one controller per
 * request and set it on the shared WebTvApiRequest.
 */
package com.obmemex.HKTnowplayer.parentalLock;

import android.content.Context;
import android.util.Log;

import com.obmemex.nmal.net.ParentalControlResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;

/**
 * Turns raw API responses into ControllerCallBack calls. Each request type has its own set of
 * accepted failure codes, and any other code or an unparsable response is reported as
 * onFailure("ParseJSONFailed").
 */
public class ParentalControlController implements WebTvApiRequest.Callback {

    /****
     * constant
     */
    public static final String TAG = ParentalControlController.class.getSimpleName();

    /**
     * context
     */
    Context context;

    /**
     * onResponseReceived uses this field without a null check, so setControllerCallBack must be
     * called before any reply arrives.
     */
    private ControllerCallBack callback;

    public ParentalControlController(Context context) {
        this.context = context;
    }

    public void setControllerCallBack(ControllerCallBack callBack) {
        this.callback = callBack;
    }

    @Override
    public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType apiRequestType, String response) {
        // Request types without a case here are ignored, and no callback method is called for
        // them.
        switch (apiRequestType) {
            case createParentalLockPin:

                Log.i(TAG, "createParentalLockPin,the response is :" + response);
                ParentalControlResponseHandler handler = new ParentalControlResponseHandler();
                // A response that cannot be parsed is reported as onFailure("ParseJSONFailed").
                if (handler.parseResponse(response)) {
                    // The constant is the receiver of equals, so a null code from the handler
                    // falls through to the generic failure instead of throwing.
                    if (ParentalLockConstants.PARENTALLOCK_SUCCESS.equals(handler.getResponseCode())) {
                        callback.onSuccessCreatePin();
                    } else if (ParentalLockConstants.PARENTALLOCK_INTERNAL_ERROR.equals(handler.getResponseCode())
                            || ParentalLockConstants.PARENTALLOCK_PIN_WRONG_FORMAT.equals(handler.getResponseCode())
                            || ParentalLockConstants.PARENTALLOCK_PIN_ALREADY_REGISTERED.equals(handler.getResponseCode())) {
                        callback.onFailCreatePin(handler.getResponseCode());
                    } else {
                        callback.onFailure("ParseJSONFailed");
                    }
                } else {
                    callback.onFailure("ParseJSONFailed");
                }
                break;
            // A SUCCESS reply to a forget-pin request is reported through onSuccessCreatePin, the
            // same method used for a created PIN. Its accepted failures go to onFailResetPin.
            case forgetParentalLockPin:

                Log.i(TAG, "forgetParentalLockPin,the response is :" + response);
                handler = new ParentalControlResponseHandler();
                if (handler.parseResponse(response)) {
                    if (ParentalLockConstants.PARENTALLOCK_SUCCESS.equals(handler.getResponseCode())) {
                        callback.onSuccessCreatePin();
                    } else if (ParentalLockConstants.PARENTALLOCK_INTERNAL_ERROR.equals(handler.getResponseCode())
                            || ParentalLockConstants.PARENTALLOCK_PIN_NOT_REGISTERED.equals(handler.getResponseCode())
                            || ParentalLockConstants.PARENTALLOCK_FORGETPIN_TOO_FREQUENT.equals(handler.getResponseCode())) {
                        // The accepted codes here are INTERNAL_ERROR, NOT_REGISTERED and
                        // TOO_FREQUENT. Any other code, such as ALREADY_REGISTERED, ends in
                        // onFailure("ParseJSONFailed").
                        callback.onFailResetPin(handler.getResponseCode());
                    } else {
                        callback.onFailure("ParseJSONFailed");
                    }
                } else {
                    callback.onFailure("ParseJSONFailed");
                }
                break;
            // For this request the code reports the lock state: NOT_REGISTERED leads to
            // onFirstActivation and ALREADY_REGISTERED to onChangePin. SUCCESS has no branch, so
            // it ends in the generic failure.
            case getParentalLockStatus:
                Log.i(TAG, "getParentalLockStatus,the response is :" + response);
                handler = new ParentalControlResponseHandler();
                if (handler.parseResponse(response)) {

                    if (ParentalLockConstants.PARENTALLOCK_PIN_NOT_REGISTERED.equals(handler.getResponseCode())) {
                        callback.onFirstActivation();
                    } else if (ParentalLockConstants.PARENTALLOCK_PIN_ALREADY_REGISTERED.equals(handler.getResponseCode())) {
                        callback.onChangePin();

                    } else if (ParentalLockConstants.PARENTALLOCK_INTERNAL_ERROR.equals(handler.getResponseCode())) {
                        callback.onFailResetPin(handler.getResponseCode());
                    } else {
                        callback.onFailure("ParseJSONFailed");
                    }
                } else {
                    callback.onFailure("ParseJSONFailed");
                }
                break;
            // For example, a reply with code INVALID_PIN calls onFailChangePin("INVALID_PIN").
            // TOO_FREQUENT is not accepted for this request, so it calls
            // onFailure("ParseJSONFailed").
            case changeParentalLockPin:
                Log.i(TAG, "changeParentalLockPin,the response is :" + response);
                handler = new ParentalControlResponseHandler();
                if (handler.parseResponse(response)) {
                    if (ParentalLockConstants.PARENTALLOCK_SUCCESS.equals(handler.getResponseCode())) {
                        callback.onChangePinSuccess();
                    } else if (ParentalLockConstants.PARENTALLOCK_INTERNAL_ERROR.equals(handler.getResponseCode())
                            || ParentalLockConstants.PARENTALLOCK_PIN_WRONG_FORMAT.equals(handler.getResponseCode())
                            || ParentalLockConstants.PARENTALLOCK_PIN_NOT_REGISTERED.equals(handler.getResponseCode())
                            || ParentalLockConstants.PARENTALLOCK_INVALID_PIN.equals(handler.getResponseCode())) {
                        callback.onFailChangePin(handler.getResponseCode());
                    } else {
                        callback.onFailure("ParseJSONFailed");
                    }
                } else {
                    callback.onFailure("ParseJSONFailed");
                }
                break;
        }

    }

    @Override
    public void onFailure(WebTvApiRequest.WebTvApiRequestType apiRequestType, String responseCode) {
        // Unlike onResponseReceived, this path checks for a missing callback and drops the failure
        // if none is set.
        if (callback != null) {
            callback.onFailure(responseCode);
        }
    }


    /**
     * Each handled reply, when a callback is set, leads to exactly one of these methods.
     */
    public interface ControllerCallBack {
        void onSuccessCreatePin();

        void onFailCreatePin(String responseCode);

        void onFailResetPin(String responseCode);

        void onFirstActivation();

        void onChangePin();

        void onFailChangePin(String responseCode);

        void onChangePinSuccess();

        void onFailure(String responseCode);
    }


}
