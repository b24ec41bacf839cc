/*
 * Checks a PIN change form and sends the change request to the server. On save, four checks run in
 * a fixed order: a blank current PIN, a blank new or confirm PIN, the new PIN's format, and
 * whether new and confirm match. The first check that fails shows an alert and stops. When all
 * pass, a new ParentalControlController is made the callback of the shared WebTvApiRequest. It
 * hands the reply back to this fragment as a ControllerCallBack.
 */
package com.obmemex.HKTnowplayer.parentalLock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.fragment.CheckoutSupportBaseFragment;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.gz.app.SingletonAlertDialog;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.util.PreferenceHelper;

/**
 * Class :ParentalControlChangePinFragment
 * Module :ParentalControl
 *
 * Change Pin Screen
 *
 */
public class ParentalControlChangePinFragment extends CheckoutSupportBaseFragment {
    /**
     * current password
     */
    EditText currentPinEt;

    /**
     * new password
     */
    EditText newPinEt;

    /**
     * confirm password
     */
    EditText confirmPinEt;

    /**
     * submit button
     */
    Button saveBtn;

    private SingletonAlertDialog mdialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.parentallock_changepin, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set again when the screen is restored after a rotation, as Up reads the title.
        getActivity().getActionBar().setTitle(getLocalizedString(R.string.setting_parentalcontrol));
        //init  data
        currentPinEt = (EditText) getView().findViewById(R.id.et_parentalLock_changePin_currentpin);
        newPinEt = (EditText) getView().findViewById(R.id.et_parentalLock_changePin_newpin);
        confirmPinEt = (EditText) getView().findViewById(R.id.et_parentalLock_changePin_confirmpin);

        // The null check keeps a single alert dialog per fragment instance when onActivityCreated
        // runs again, for example after the view is rebuilt.
        if (mdialog == null) {
            mdialog = new SingletonAlertDialog(getActivity(), null);
        }

        saveBtn = (Button) getView().findViewById(R.id.btn_parentalLock_changePin_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String currentPwd = currentPinEt.getText().toString();
                String newPwd = newPinEt.getText().toString();
                String confirmPwd = confirmPinEt.getText().toString();

                // The current PIN is checked first, so a form with all three fields empty shows
                // only the current PIN message.
                if (isEmpty(currentPwd)) {
                    mdialog.showDialog(0, -1,
                            null, getLocalizedString(R.string.parentalLock_currentPinBlank),
                            getLocalizedString(R.string.alert_button_ok), null, false);
                    return;
                } else if (!isEmpty(currentPwd) && (isEmpty(newPwd) || isEmpty(confirmPwd))) {
                    mdialog.showDialog(0, -1,
                            null, getLocalizedString(R.string.parentalLock_newPinBlank),
                            getLocalizedString(R.string.alert_button_ok), null, false);
                    return;
                }

                // Only the new PIN is matched against PIN_PATTERN; the confirm field is compared
                // for equality only after that. For example, new "abc12" fails here because it has
                // five characters. New "abc123" with confirm "abc124" passes here and gets the
                // mismatch alert.
                if (!newPwd.matches(ParentalLockConstants.PIN_PATTERN)) {
                    mdialog.showDialog(0, -1,
                            null, getLocalizedString(R.string.parentalLock_pinWrongFormat),
                            getLocalizedString(R.string.parentalLock_tryAgain), null, true);
                } else {
                    if (confirmPwd != null && confirmPwd.equals(newPwd)) {
                        //change the secret pin
                        WebTvApiRequest webtvApiRequest = WebTvApiRequest.getInstance();
                        ParentalControlController controller = new ParentalControlController(getActivity());
                        // The fragment itself is passed as the ControllerCallBack, so the reply
                        // arrives through the callback methods it inherits.
                        controller.setControllerCallBack(ParentalControlChangePinFragment.this);
                        // The callback must be set on the shared request object before the call
                        // below, or the reply goes to whichever callback was set last.
                        webtvApiRequest.setCallback(controller);

                        // The activated mobile number comes from preferences and is sent with both
                        // PINs. The controller reports a server INVALID_PIN code through
                        // onFailChangePin.
                        String mobileNumber = PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN);
                        webtvApiRequest.changeParentalLockPin(mobileNumber, currentPwd, newPwd);


                    } else {
                        mdialog.showDialog(0, -1,
                                null, getLocalizedString(R.string.parentalLock_wrongconfirmPin),
                                getLocalizedString(R.string.alert_button_ok), null, false);
                    }
                }


            }
        });
    }


    /**
     * if the string is null or empty, then return true.
     *
     * @param string
     * @return boolean
     */
    public boolean isEmpty(String string) {
        // Returns true only for null or the empty string, so a string of spaces counts as filled
        // in.
        if (string == null || string.equals("")) {
            return true;
        }
        return false;
    }




}
