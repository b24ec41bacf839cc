/*
 * Starts live-channel and VOD checkouts through CheckoutFlowController, receives each step's
 * outcome through the CheckoutUIEvent callbacks, and turns failures into alert dialogs. Each
 * checkout call stores the item it was asked for in public fields: channel data with an audio
 * code, or VOD data with a parental PIN. A successful CSL login result or a resubmitted PIN can
 * then restart the same checkout. Parental-lock outcomes lead to a first-time setup activity, a
 * PIN entry dialog or a forget-PIN request, and ParentalControlController reports the PIN results
 * back through the ControllerCallBack methods. One lazily created SingletonAlertDialog is shared,
 * and each alert sets its callback after showing, so the last alert shown decides which
 * DialogCallback handles the buttons.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.obmemex.HKTnowplayer.CSLLoginActivity2;
import com.obmemex.HKTnowplayer.Constants;
import com.obmemex.HKTnowplayer.HKTnowplayerApplication;
import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.parentalLock.ParentalControlController;
import com.obmemex.HKTnowplayer.parentalLock.ParentalControlSettingChangPinActivity;
import com.obmemex.HKTnowplayer.parentalLock.ParentalControlSettingPinchangedFragment;
import com.obmemex.HKTnowplayer.parentalLock.ParentalLockConstants;
import com.obmemex.HKTnowplayer.parentalLock.ParentalLockFirstTimeActivity;
import com.obmemex.HKTnowplayer.parentalLock.ParentalcontrolPasswordDialog;
import com.obmemex.HKTnowplayer.parentalLock.ParentallockSettingPinsentedActivity;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.app.SingletonAlertDialog;
import com.obmemex.gz.app.WeakHandler;
import com.obmemex.nmal.checkout.CheckoutFlowController;
import com.obmemex.nmal.checkout.LiveChannelCheckout;
import com.obmemex.nmal.checkout.VODCheckout;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.NewRelicUtils;
import com.obmemex.nmal.util.PreferenceHelper;
import com.viaccessorca.exceptions.VOException;
import com.viaccessorca.voplayer.VOPlayer;

import java.util.List;

/**
 * BaseFragment that support shows alert and checkouts launch/confirm process.
 */
public class CheckoutSupportBaseFragment extends BaseFragment
        implements CheckoutFlowController.CheckoutUIEvent,
                   SingletonAlertDialog.DialogCallback, ParentalControlController.ControllerCallBack {
    /**
     * Log tag. Several log lines also repeat it inside the message text.
     */
    private static final String TAG = CheckoutSupportBaseFragment.class.getSimpleName();

    /**
     * Dialog type ids go into showDialog as its first argument and come back in onOKButtonClicked
     * and onCancelButtonClicked, so a callback can tell which alert was answered. Only
     * DIALOG_3G_WARNING and DIALOG_NO_VAS get their own button handling.
     */
    private static final int DIALOG_SYSTEM_BUSY = 0;
    private static final int DIALOG_3G_WARNING = 1;
    private static final int DIALOG_GEO_BLOCK = 2;
    private static final int DIALOG_NO_VAS = 3;
    private static final int DIALOG_PARENTAL_PROMPT = 4;


    /**
     * Message.what for InnerStaticHandler. It has the same value as DIALOG_SYSTEM_BUSY, but the
     * two are compared in different places and never against each other.
     */
    private static final int HANDLER_SYSTEM_BUSY = 0;

    /**
     * Request code for the CSL login activity. onActivityResult reruns the saved checkout only
     * when this code returns with RESULT_OK.
     */
    private static final int CSL_LOGIN_REQUEST_CODE = 2;


    /**
     * Created on first use in both checkout methods and in some failure callbacks.
     * showQualityAlert, onConnectivityWarning, onNeedSubscription, handleParentalLock and the busy
     * handler call it without creating it, so they expect a checkout to have run first.
     */
    private SingletonAlertDialog mDialog;
    /**
     * Receives the HANDLER_SYSTEM_BUSY message posted by onNotBinded, onNotLoggedIn and
     * onSystemMaintenance, and shows the shared busy alert.
     */
    private Handler mHandler = new InnerStaticHandler(this);

    /**
     * Cached id from VOPlayer.getUniqueIdentifier. If the lookup throws, it stays null and is
     * looked up again on the next checkout.
     */
    private String deviceId;

    /**
     * True from the start of a checkout until a playlist callback or onCheckoutFailed clears it.
     */
    private boolean mIsCheckingout = false;

    /**
     * WeakHandler hands the fragment to handleWeakHandlerMessage as contextObject, and every alert
     * step runs on that object.
     */
    private static class InnerStaticHandler extends WeakHandler<CheckoutSupportBaseFragment> {

        public InnerStaticHandler(CheckoutSupportBaseFragment referenceObject) {
            super(referenceObject);
        }

        @Override
        public void handleWeakHandlerMessage(
                final CheckoutSupportBaseFragment contextObject, Message msg) {
            // The progress spinner is dismissed before the generic error alert appears. The
            // callback set below finishes the screen on OK only when the fragment is a
            // PlayerFragment; cancel does nothing.
            if (msg.what == HANDLER_SYSTEM_BUSY) {
                contextObject.dismissProgressDialog();
                contextObject.mDialog.showDialog(DIALOG_SYSTEM_BUSY, -1, contextObject.getLocalizedString(R.string.error_title),
                        contextObject.getLocalizedString(R.string.error_general_error), contextObject.getLocalizedString(R.string.alert_button_ok), null, true);
                // Set after showDialog, replacing whatever callback the previous alert left
                // behind.
                contextObject.mDialog.setDialogCallback(new SingletonAlertDialog.DialogCallback() {
                    @Override
                    public void onOKButtonClicked(int type) {
                        if (contextObject instanceof PlayerFragment) {
                            contextObject.finish();
                        }
                    }

                    @Override
                    public void onCancelButtonClicked(int type) {

                    }
                });
            }
        }
    }

    public boolean isCheckingout() {
        return mIsCheckingout;
    }

    /**
     * Lets callers clear or set the flag outside the checkout callbacks.
     */
    public void setIsCheckingout(boolean mIsCheckingout) {
        this.mIsCheckingout = mIsCheckingout;
    }

    /**
     * Shared callback for checkout error alerts. OK on the no-VAS alert opens the dialer first.
     * When the fragment is a PlayerFragment, either button then finishes it.
     */
    private SingletonAlertDialog.DialogCallback dialogCallbak = new SingletonAlertDialog.DialogCallback() {
        @Override
        public void onOKButtonClicked(int type) {
            Log.d(TAG, "onOKButtonClicked: " + type);
            if (type == DIALOG_NO_VAS) {
                callSalesPhone();
            }
            if (CheckoutSupportBaseFragment.this instanceof PlayerFragment) {
                finish();
            }
        }

        @Override
        public void onCancelButtonClicked(int type) {
            if (CheckoutSupportBaseFragment.this instanceof PlayerFragment) {
                finish();
            }
        }
    };

    /**
     * The DIAL action opens the dialer with the localized sales number filled in; the user still
     * has to place the call.
     */
    private void callSalesPhone() {
        Log.d(TAG, "call phone");
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + getLocalizedString(R.string.phone_no_sales)));
        startActivity(phoneIntent);
    }

    /**
     * The fragment's own callback. It is the one passed to the SingletonAlertDialog constructor,
     * and onConnectivityWarning selects it only when the host is MainActivity.
     */
    @Override
    public void onOKButtonClicked(int type) {
        Log.d(TAG, "onOKButtonClicked: " + type);
        // The cast needs a MainActivity host. The 3G warning attaches this callback only in that
        // case, which is how this branch is reached.
        if(type == DIALOG_3G_WARNING){
            ((MainActivity)getActivity()).selectTab(Constants.SETTING_CATEGORY_INDEX);
        }
    }

    @Override
    public void onCancelButtonClicked(int type) {
        // The cancel button on the 3G alert carries the "confirm" label and calls on3GBanned,
        // which is empty here and can be overridden.
        if (type == DIALOG_3G_WARNING) {
            on3GBanned();
        }
    }

    /**
     * Same as the two-argument form with no audio code.
     */
    public void checkout(final LiveCatalog.LiveCatalogChannelData data) {
        checkout(data, null);
    }

    /**
     * Shows progress, builds a LiveChannelCheckout for an adaptive stream, and starts the flow;
     * the results arrive later through the CheckoutUIEvent callbacks on this fragment.
     */
    public void checkout(final LiveCatalog.LiveCatalogChannelData data, String audioCode) {
        if (mDialog == null) {
            mDialog = new SingletonAlertDialog(getActivity(), this);
        }

        // Looked up once and reused by later checkouts.
        if (deviceId == null) {
            try {
                deviceId = VOPlayer.getUniqueIdentifier(getActivity());
            } catch (VOException e) {
                e.printStackTrace();
            }
        }
        showProgressDialog(true);
        mIsCheckingout = true;

        // A new checkout object and controller are built for every call, so nothing from an
        // earlier attempt carries over except the fields saved below.
        LiveChannelCheckout checkout = new LiveChannelCheckout(data, audioCode, deviceId, "p3", StreamInfo.StreamType.ADAPTIVE);
        CheckoutFlowController controller = new CheckoutFlowController(getActivity(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
        controller.setCheckoutStepHandler(checkout);
        controller.setCheckoutEventHandler(CheckoutSupportBaseFragment.this);
        // Saves the request for a rerun after CSL login. Clearing vodData matters because
        // onActivityResult tests vodData before liveCatalogChannelData.
        liveCatalogChannelData = data;
        this.audioCode = audioCode;
        parentalControlPin = null;
        vodData = null;

        isCheckingSubscription = true;
        // When an activated MSISDN is stored, it is sent together with the stored operator.
        // Otherwise empty strings are sent, and a later onNeedSubscription sends the user to the
        // login screen.
        String number = PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN);
        if (number != null && number.length() != 0) {
            controller.startCheckoutWithMobile("p3", number, PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_OPERATOR));
        } else {
            controller.startCheckoutWithMobile("p3", "", "");
        }
    }

    /**
     * Same as the two-argument form with no parental PIN.
     */
    public void checkout(final VOD.VODData data) {
        checkout(data, null);
    }

    /**
     * VOD counterpart of the live checkout. The PIN is null on a first attempt and holds the
     * user's entry when submitPin calls this again.
     */
    public void checkout(final VOD.VODData vodData, String parentalLockPin) {
        if (mDialog == null) {
            mDialog = new SingletonAlertDialog(getActivity(), this);
        }

        if (deviceId == null) {
            try {
                deviceId = VOPlayer.getUniqueIdentifier(getActivity());
            } catch (VOException e) {
                e.printStackTrace();
            }
        }
        showProgressDialog(true);
        mIsCheckingout = true;

        VODCheckout checkout = new VODCheckout(vodData, deviceId, "p3", StreamInfo.StreamType.ADAPTIVE);
        checkout.setPin(parentalLockPin);
        CheckoutFlowController controller = new CheckoutFlowController(getActivity(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
        controller.setCheckoutStepHandler(checkout);
        controller.setCheckoutEventHandler(CheckoutSupportBaseFragment.this);
        // Clears the live-channel fields so that a rerun after login picks the VOD branch.
        liveCatalogChannelData = null;
        audioCode = null;
        this.parentalControlPin = parentalLockPin;
        this.vodData = vodData;

        isCheckingSubscription = true;
        String number = PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN);
        if (number != null && number.length() != 0) {
            controller.startCheckoutWithMobile("p3", number, PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_OPERATOR));
        } else {
            controller.startCheckoutWithMobile("p3", "", "");
        }
    }

    private boolean isCheckingSubscription = false;

    /**
     * Shows the quality note only while the application-wide static tag is null, then sets the tag
     * so later playlists skip it. The type id 0 equals DIALOG_SYSTEM_BUSY, so whichever callback
     * is currently set receives that id.
     */
    public void showQualityAlert(){
        if (HKTnowplayerApplication.QUALITY_ALERY_DIALOG_TAG == null) {
            HKTnowplayerApplication.QUALITY_ALERY_DIALOG_TAG = "have";
            mDialog.showDialog(
                    0,
                    -1,
                    null,
                    getLocalizedString(R.string.quality_alert_msg),
                    getLocalizedString(R.string.alert_button_ok),
                    null, true);
        }
    }

    /**
     * A playlist ends the checkout state. The progress dialog is left to onSuccess.
     */
    @Override
    public void onReceivedPlaylist(List<List<StreamInfo>> streamInfoList, String contentId, int timeShiftBuffer, String playbackPosition) {
        mIsCheckingout = false;
        showQualityAlert();
    }

    @Override
    public void onReceivedPlaylistWithConcurrent(List<List<StreamInfo>> streamInfoList, String contentId, int timeShiftBuffer, String playbackPosition, String sessionControlType, String sessionControlData, String macId) {
        mIsCheckingout = false;
        showQualityAlert();
    }

    /**
     * Ends the checkout, hides progress and records the code, then chooses an alert. Three codes
     * return early with their own dialogs; every other code falls through to one alert with type
     * DIALOG_SYSTEM_BUSY.
     */
    @Override
    public void onCheckoutFailed(String errorCode) {
        mIsCheckingout = false;
        dismissProgressDialog();
        //New Relic Log
        NewRelicUtils.recordEvent(errorCode);
        if (mDialog == null) {
            mDialog = new SingletonAlertDialog(getActivity(), this);
        }

        // Exact-case match. The geo check below ignores case, and both use the geo-block type id.
        if ("NOT_ACTIVATED".equals(errorCode)) {
            mDialog.showDialog(
                    DIALOG_GEO_BLOCK,
                    -1,
                    null,
                    getLocalizedString(R.string.error_email_not_verified),
                    getLocalizedString(R.string.alert_button_ok),
                    null, true);
            mDialog.setDialogCallback(dialogCallbak);

            return;
        } else if ("GEO_CHECK_FAIL".equalsIgnoreCase(errorCode)) {
            mDialog.showDialog(
                    DIALOG_GEO_BLOCK,
                    -1,
                    getLocalizedString(R.string.error_title),
                    getLocalizedString(R.string.error_geo_check_failed),
                    getLocalizedString(R.string.alert_button_back),
                    null, true);
            mDialog.setDialogCallback(dialogCallbak);
            return;
        } else if ("INVALID_PIN".equalsIgnoreCase(errorCode) ||
                "FIRST_TIME_SETUP".equalsIgnoreCase(errorCode) ||
                "NO_PIN".equalsIgnoreCase(errorCode)) {
            // The parental-lock reasons are rewritten to a code that none of the later branches
            // test, so they show the general error with the back button.
            errorCode = "10016";
        }


        // Defaults for the final alert; the branches below only change whichever of these differ.
        String title = getLocalizedString(R.string.error_title);
        String buttonText = getLocalizedString(R.string.alert_button_back);

        String message = getLocalizedString(R.string.error_general_error);

        // Network and timeout codes keep the error title and back button and change only the
        // message.
        if ("NoConnection".equals(errorCode) ||
                "NowPlayerRequestTimeout".equals(errorCode) ||
                "ProxyServerRequestTimeout".equals(errorCode) ||
                "EPGDataTimeout".equals(errorCode) ||
                "SearchRequestTimeout".equals(errorCode) ||
                "ConnectionError".equals(errorCode)) {
            message = getLocalizedString(R.string.error_alert_connection_timeout_message);
        } else if ("NoVAS".equals(errorCode)) {
            // Same two-button alert as onNeedSubscription. OK goes through dialogCallbak and dials
            // the sales number.
            mDialog.showDialog(
                    DIALOG_NO_VAS,
                    -1,
                    title,
                    getLocalizedString(R.string.error_alert_no_vas_message),
                    getLocalizedString(R.string.alert_button_call),
                    getLocalizedString(R.string.notification_cancel), true);
            mDialog.setDialogCallback(dialogCallbak);
            return;
        } else if("VodNormalEnd".equals(errorCode) ||
                "VodIdleTooLong".equals(errorCode) ||
                "SharpCut".equals(errorCode)){
            // End-of-playback codes replace all three texts, so the button reads "exit" instead of
            // "back".
            title = getLocalizedString(R.string.alert_end_of_program_title);
            message = getLocalizedString(R.string.alert_end_of_program_message);
            buttonText = getLocalizedString(R.string.alert_button_exit);
        }   else if ("80001".equals(errorCode)
                || "80002".equals(errorCode)
                || "80003".equals(errorCode)
                || "80004".equals(errorCode)
                || "80005".equals(errorCode)
                || "80006".equals(errorCode)
                || "80011".equals(errorCode)
                || "80012".equals(errorCode)
                || "80015".equals(errorCode)
                || "80016".equals(errorCode)
                || "80017".equals(errorCode)
                || "80018".equals(errorCode)
                || "80022".equals(errorCode)
                || "80023".equals(errorCode)
                || "80024".equals(errorCode)
                || "80025".equals(errorCode)
                || "80026".equals(errorCode)
                || "80027".equals(errorCode)
                || "80028".equals(errorCode)
                || "80029".equals(errorCode)
                || "80031".equals(errorCode)
                || "80032".equals(errorCode)
                || "80033".equals(errorCode)
                || "80034".equals(errorCode)
                || "80041".equals(errorCode)
                || "80042".equals(errorCode)
                || "80043".equals(errorCode)
                || "80044".equals(errorCode)
                || "80121".equals(errorCode)
                || "80122".equals(errorCode)
                || "80125".equals(errorCode)
                || "80126".equals(errorCode)
                || "80127".equals(errorCode)
                || "80142".equals(errorCode)
                || "80143".equals(errorCode)

                || "90001".equals(errorCode)
                || "90002".equals(errorCode)
                || "90010".equals(errorCode)
                || "90011".equals(errorCode)
                || "90012".equals(errorCode)
                || "90013".equals(errorCode)
                || "90027".equals(errorCode)
                || "90050".equals(errorCode)
                || "90051".equals(errorCode)
                || "90052".equals(errorCode)
                || "90053".equals(errorCode)
                || "90054".equals(errorCode)
                || "90055".equals(errorCode)
                || "90056".equals(errorCode)
                || "90060".equals(errorCode)
                || "90061".equals(errorCode)
                || "90062".equals(errorCode)
                || "90063".equals(errorCode)
               ) {
            // Proxy server codes show no title and look up a message keyed by the code. For
            // example, "80001" reads the key "error.alert.proxy.server.code.80001" from
            // LanguageHelper.
            title = null;
            message = LanguageHelper.getLocalizedString("error.alert.proxy.server.code." + errorCode);
        } else if ("N0001".equals(errorCode)) {
            // Keeps the general message and adds the code in brackets, giving "<general error>
            // (N0001)".
            message += " (" + errorCode + ")";
        }

        // Also reached by any code that matches no branch, including null, which shows the general
        // error.
        mDialog.showDialog(
                DIALOG_SYSTEM_BUSY,
                -1,
                title,
                message,
                buttonText,
                null, true);


        mDialog.setDialogCallback(dialogCallbak);
    }

    /**
     * Replaces the progress spinner with a two-button prompt. The first button leads to settings
     * and the second confirms.
     */
    @Override
    public void onConnectivityWarning() {
        dismissProgressDialog();
        mDialog.showDialog(
                DIALOG_3G_WARNING,
                -1,
                getLocalizedString(R.string.setting_enable_3g_checkout_prompt_title),
                getLocalizedString(R.string.setting_enable_3g_checkou_prompt_message),
                getLocalizedString(R.string.setting_enable_3g_checkout_prompt_goto_setting),
                getLocalizedString(R.string.setting_enable_3g_checkout_prompt_confirm),
                true
        );
        // In MainActivity the fragment's own callback opens the Settings tab or runs on3GBanned;
        // other hosts have no tabs and keep the shared one.
        mDialog.setDialogCallback(getActivity() instanceof MainActivity ? this : dialogCallbak);
    }

    /**
     * Records the event and hides progress. With no stored MSISDN the user is sent to CSL login;
     * otherwise the no-VAS alert is shown.
     */
    @Override
    public void onNeedSubscription() {

        NewRelicUtils.recordEvent("NEED_SUB");
        Log.d(TAG, TAG + " onNeedSubscription");
        dismissProgressDialog();
        String number = PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN);
        if (number == null || number.length() == 0) {
            //show logon screen
            Intent i = new Intent(getActivity(), CSLLoginActivity2.class);
            // The result comes back to onActivityResult, which reruns the saved checkout on
            // RESULT_OK.
            startActivityForResult(i, CSL_LOGIN_REQUEST_CODE);
        } else {
            //show Message box
            mDialog.showDialog(
                    DIALOG_NO_VAS,
                    -1,
                    getLocalizedString(R.string.error_title),
                    getLocalizedString(R.string.error_alert_no_vas_message),
                    getLocalizedString(R.string.alert_button_call),
                    getLocalizedString(R.string.notification_cancel),
                    true
            );
            mDialog.setDialogCallback(dialogCallbak);
        }
    }

    @Override
    public void onNotBinded() {
        NewRelicUtils.recordEvent("BINDING_NOT_FOUND");
        Log.e(TAG, TAG + " onNotBinded");
        // Shows no alert here; it posts to mHandler, which shows the generic busy alert, as
        // onNotLoggedIn and onSystemMaintenance also do.
        mHandler.sendEmptyMessage(HANDLER_SYSTEM_BUSY);
    }

    @Override
    public void onNotLoggedIn() {
        NewRelicUtils.recordEvent("NOT_LOGIN");
        Log.e(TAG, TAG + " onNotLoggedIn");
        mHandler.sendEmptyMessage(HANDLER_SYSTEM_BUSY);
    }

    @Override
    public void onSuccess() {
        // Only hides the progress spinner; the checkout flag is left to the playlist and failure
        // callbacks.
        dismissProgressDialog();
    }

    @Override
    public void onSystemMaintenance() {
        NewRelicUtils.recordEvent("SYSTEM_MAINTENANCE");
        mHandler.sendEmptyMessage(HANDLER_SYSTEM_BUSY);
    }

    @Override
    public void onParentalLock(String reason) {
        // Logs and records the reason, hides progress, then lets handleParentalLock pick the
        // screen.
        Log.e(TAG, TAG + " onParentalLock");
        NewRelicUtils.recordEvent(reason);
        dismissProgressDialog();
        handleParentalLock(reason);
    }

    /**
     * Handles parental lock on Checkout.
     */
    private void handleParentalLock(String reason) {
        // Reasons are matched without regard to case. FIRST_TIME_SETUP opens the setup activity,
        // NO_PIN opens PIN entry, and any other reason shows nothing.
        if("FIRST_TIME_SETUP".equalsIgnoreCase(reason)){
            createParentalControl(ParentalLockConstants.FROM_PAGE_TYPE_CHECKOUT);
        }else if("NO_PIN".equalsIgnoreCase(reason)){
            showSetPinDialog();
        }else if("INVALID_PIN".equalsIgnoreCase(reason)){
            showSetPinDialog();

            // On a wrong PIN the entry dialog is opened first and the wrong-PIN alert is then
            // shown with false as the last argument. This alert sets no new callback.
            mDialog.showDialog(
                    DIALOG_PARENTAL_PROMPT,
                    -1,
                    null,
                    getLocalizedString(R.string.parentalLock_wrongPin),
                    getLocalizedString(R.string.parentalLock_tryAgain),
                    null, false);
        }
    }

    /**
     * Opens first-time parental setup. Its result falls into the non-login branch of
     * onActivityResult, which only dismisses progress.
     */
    private void createParentalControl(int fromPageType) {
        Intent intent = new Intent(getActivity(), ParentalLockFirstTimeActivity.class);
        intent.putExtra(ParentalLockConstants.FROM_PAGE_TYPE, fromPageType);
        startActivityForResult(intent, ParentalLockConstants.PARENTALLOCK_REQUEST_CODE);
    }

    /**
     * PIN entry dialog. Submit reruns the VOD checkout with the entered PIN, and both the
     * forget-PIN and create-PIN links call forgetPin.
     */
    private void showSetPinDialog() {
        final ParentalcontrolPasswordDialog dialog = new ParentalcontrolPasswordDialog(getActivity());
        dialog.setOnSubmitListener(new ParentalcontrolPasswordDialog.OnSubmitListener() {
            @Override
            public void onClick(View view, String pin) {
                switch (view.getId()) {
                    case R.id.btn_parentalLock_password_submit:
                        dialog.dismiss();
                        submitPin(pin);
                        break;
                    case R.id.tv_parentalLock_password_forgetPin:
                        dialog.dismiss();
                        forgetPin();
                        break;
                    case R.id.tv_parentalLock_password_createPin:
                        dialog.dismiss();
                        forgetPin();
                        break;

                    default:
                        break;
                }
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside closes the dialog without any callback, so no checkout is retried.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows progress and sends a forget-PIN request for the stored MSISDN. The WebTvApiRequest
     * singleton reports to a new ParentalControlController, which reports to this fragment through
     * onSuccessCreatePin or onFailResetPin.
     */
    public void forgetPin() {
        showProgressDialog(true);
        WebTvApiRequest apiReq = WebTvApiRequest.getInstance();
        ParentalControlController controller = new ParentalControlController(getActivity());
        controller.setControllerCallBack(CheckoutSupportBaseFragment.this);
        apiReq.setCallback(controller);
        String mcn = PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN);
        apiReq.forgetParentalLockPin(mcn);

    }

    /**
     * Resubmits only the saved VOD request; the live-channel path has no PIN step.
     */
    protected void submitPin(String pin) {
        showProgressDialog(true);
        this.parentalControlPin = pin;
        checkout(this.vodData, pin);
    }

    //Save for CSL login
    public String audioCode;
    /**
     * The saved request fields are public and set by the checkout methods. They let
     * onActivityResult and submitPin repeat the last request.
     */
    public LiveCatalog.LiveCatalogChannelData liveCatalogChannelData;
    protected String parentalControlPin;
    public VOD.VODData vodData;

    /**
     * Only records the event; no dialog is shown and progress stays as it is.
     */
    @Override
    public void onDeviceRegistration(String warning) {
        NewRelicUtils.recordEvent("DEVICE_NOT_REGISTER");
    }

    /**
     * After a successful CSL login the VOD request is rerun before the live one, matching the
     * fields each checkout method clears. A cancelled login does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CSL_LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (vodData != null) {
                    checkout(vodData, parentalControlPin);
                } else if (liveCatalogChannelData != null) {
                    checkout(liveCatalogChannelData, audioCode);
                } else {
                    Log.e(TAG, "onActivityResult(CSL_LOGIN_REQUEST_CODE): Nothing to checkout!");
                }
            }
        } else {
            // Every other request code, including the parental-lock activities, only hides
            // progress.
            dismissProgressDialog();
        }
    }

    /**
     * Only records the event. The visible geo alert comes from onCheckoutFailed.
     */
    @Override
    public void onGeocheckFail() {
        NewRelicUtils.recordEvent("GEO_CHECK_FAIL");
    }

    /**
     * The PIN was sent, so the confirmation activity is opened.
     */
    @Override
    public void onSuccessCreatePin() {
        dismissProgressDialog();
        startActivity(new Intent(getActivity(), ParentallockSettingPinsentedActivity.class));
    }

    /**
     * Failure alerts for PIN creation. Codes other than the three tested here hide progress and
     * show nothing.
     */
    @Override
    public void onFailCreatePin(String errorCode) {
        dismissProgressDialog();
        if (mDialog == null) {
            mDialog = new SingletonAlertDialog(getActivity(), this);
        }
        if ("INTERNAL_ERROR".equals(errorCode)) {
            mDialog.showDialog(DIALOG_PARENTAL_PROMPT,
                    -1,
                    getLocalizedString(R.string.error_title),
                    getString(R.string.parentalLock_systembusy),
                    getLocalizedString(R.string.alert_button_ok),
                    null, true);
        } else if ("PIN_WRONG_FORMAT".equals(errorCode)) {
            mDialog.showDialog(DIALOG_PARENTAL_PROMPT,
                    -1,
                    null,
                    getString(R.string.parentalLock_pinWrongFormat),
                    getLocalizedString(R.string.parentalLock_tryAgain),
                    null, true);
        } else if ("ALREADY_REGISTERED".equals(errorCode)) {
            mDialog.showDialog(DIALOG_PARENTAL_PROMPT,
                    -1,
                    getLocalizedString(R.string.error_title),
                    getString(R.string.parentalLock_pinAlreadyRegistered),
                    getLocalizedString(R.string.alert_button_ok),
                    null, true);
        }
    }

    /**
     * Failures of the forget-PIN request. Only INTERNAL_ERROR and TOO_FREQUENT produce an alert.
     */
    @Override
    public void onFailResetPin(String errorCode) {
        dismissProgressDialog();
        if (mDialog == null) {
            mDialog = new SingletonAlertDialog(getActivity(), this);
        }
        if ("INTERNAL_ERROR".equals(errorCode)) {
            mDialog.showDialog(DIALOG_PARENTAL_PROMPT,
                    -1,
                    getLocalizedString(R.string.error_title),
                    getString(R.string.parentalLock_systembusy),
                    getLocalizedString(R.string.alert_button_ok),
                    null, true);
        } else if ("TOO_FREQUENT".equals(errorCode)) {
            mDialog.showDialog(DIALOG_PARENTAL_PROMPT,
                    -1,
                    getLocalizedString(R.string.parentalLock_note),
                    getString(R.string.parentalLock_forgetpinTooFrequent),
                    getLocalizedString(R.string.alert_button_ok),
                    null, true);
        }
    }

    /**
     * Opens the same first-time activity as checkout does, but tagged as coming from settings.
     */
    @Override
    public void onFirstActivation() {
        dismissProgressDialog();
        createParentalControl(ParentalLockConstants.FROM_PAGE_TYPE_SETTING);
    }

    /**
     * The change-PIN activity reports through onActivityResult, which only dismisses progress.
     */
    @Override
    public void onChangePin() {
        dismissProgressDialog();
        Intent intent = new Intent(getActivity(), ParentalControlSettingChangPinActivity.class);
        startActivityForResult(intent, ParentalLockConstants.PARENTALLOCK_REQUEST_CODE);
    }

    /**
     * Needs a host activity with an action bar and the ll_parentalcontrolactivity_container view,
     * since it replaces that container with the confirmation fragment.
     */
    @Override
    public void onChangePinSuccess() {
        dismissProgressDialog();
        ParentalControlSettingPinchangedFragment fragment = new ParentalControlSettingPinchangedFragment();
        getActivity().getActionBar().setTitle(getResources().getString(R.string.setting_label));
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_parentalcontrolactivity_container, fragment).commit();
    }

    /**
     * Change-PIN failures. An invalid current PIN gets its own message; codes not tested here show
     * nothing.
     */
    @Override
    public void onFailChangePin(String errorCode) {
        dismissProgressDialog();
        if (mDialog == null) {
            mDialog = new SingletonAlertDialog(getActivity(), this);
        }
        if ("INTERNAL_ERROR".equals(errorCode)) {
            mDialog.showDialog(DIALOG_PARENTAL_PROMPT,
                    -1,
                    getLocalizedString(R.string.error_title),
                    getString(R.string.parentalLock_systembusy),
                    getLocalizedString(R.string.alert_button_ok),
                    null, true);
        } else if ("PIN_WRONG_FORMAT".equals(errorCode)) {
            mDialog.showDialog(DIALOG_PARENTAL_PROMPT,
                    -1,
                    null,
                    getString(R.string.parentalLock_pinWrongFormat),
                    getLocalizedString(R.string.parentalLock_tryAgain),
                    null, true);
        } else if ("INVALID_PIN".equals(errorCode)) {
            mDialog.showDialog(DIALOG_PARENTAL_PROMPT,
                    -1,
                    null,
                    getString(R.string.parentalLock_currentPinInvalid),
                    getLocalizedString(R.string.parentalLock_tryAgain),
                    null, true);
        }
    }

    /**
     * No handling here. It can be overridden.
     */
    @Override
    public void onAccountNotFound_BPL() {
    }

    @Override
    public void onAvailableDeviceSlot_BPL() {
    }

    /**
     * Routes controller failures through the checkout failure handling, so they get the same
     * code-to-alert mapping.
     */
    @Override
    public void onFailure(String errorcode) {
        onCheckoutFailed(errorcode);
    }

    @Override
    public void onNotRegisteredDevice_BPL() {
    }

    /**
     * Called when the user confirms on the 3G warning. It is empty here and can be overridden.
     */
    public void on3GBanned() {

    }
}
