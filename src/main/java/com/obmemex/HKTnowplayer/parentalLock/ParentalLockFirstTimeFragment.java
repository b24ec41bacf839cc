/*
 * Collects a new PIN and its confirmation for first-time parental lock setup and sends a create
 * request to the server. Save shows an alert for the first check that fails: both fields filled,
 * the six-character pattern, then an exact match. When all pass, the keyboard is hidden, a
 * progress dialog is shown, and a new ParentalControlController is set on the shared
 * WebTvApiRequest with this fragment as its callback. A SUCCESS reply replaces this screen with
 * the setup success screen and passes it the PIN.
 */
package com.obmemex.HKTnowplayer.parentalLock;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.fragment.CheckoutSupportBaseFragment;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.gz.app.SingletonAlertDialog;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.util.PreferenceHelper;

public class ParentalLockFirstTimeFragment extends CheckoutSupportBaseFragment implements View.OnClickListener {

    public static final String TAG = ParentalLockFirstTimeFragment.class.getSimpleName();
    /**
     * pin text
     */
    EditText pinEt;

    /**
     * confirm pin
     */
    EditText confirmPinEt;

    /**
     * submit button
     */
    Button saveBtn;

    /**
     * Kept from onCreateView so the later findViewById calls search this layout.
     */
    View rootView;

    private SingletonAlertDialog mdialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.parentalcontrol_setup_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs arguments to be set, as ParentalLockFirstTimeActivity does. Only the checkout
        // origin makes the title visible; any other value leaves it as the layout defines it.
        if ((getArguments().getInt(ParentalLockConstants.FROM_PAGE_TYPE) == ParentalLockConstants.FROM_PAGE_TYPE_CHECKOUT)) {
            TextView titleTv = (TextView) rootView.findViewById(R.id.tv_parentalLock_setup_title);
            titleTv.setVisibility(View.VISIBLE);
        }
        pinEt = (EditText) rootView.findViewById(R.id.et_parentLock_setup_createPin);
        confirmPinEt = (EditText) rootView.findViewById(R.id.et_parentLock_setup_confirmPin);
        saveBtn = (Button) rootView.findViewById(R.id.btn_parentLock_setup_save);
        saveBtn.setOnClickListener(this);

        if (mdialog == null) {
            mdialog = new SingletonAlertDialog(getActivity(), null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_parentLock_setup_save:
                savePin();
                break;
        }
    }

    /**
     * submit the input pin
     */
    private void savePin() {
        String enterPin = pinEt.getText().toString();
        String confirmPin = confirmPinEt.getText().toString();
        Log.i(TAG, "savePin");

        // Both fields are checked for blanks before the format, so an empty confirm field with a
        // badly formed PIN shows the blank-field message.
        if (enterPin == null || enterPin.equals("") || confirmPin == null || confirmPin.equals("")) {
            mdialog.showDialog(0, -1,
                    null, getLocalizedString(R.string.parentalLock_leaveBlankWhenSave),
                    getLocalizedString(R.string.alert_button_ok), null, false);

        } else {

            // Only the first entry is matched against PIN_PATTERN; the confirm entry passes only
            // by being equal to it. For example, "ab12cd" confirmed as "ab12cd" is sent. "ab12c"
            // gets the wrong format alert. "ab12cd" confirmed as "AB12CD" gets the mismatch alert,
            // because equals is case-sensitive.
            if (!enterPin.matches(ParentalLockConstants.PIN_PATTERN)) {

                mdialog.showDialog(0, -1,
                        null, getLocalizedString(R.string.parentalLock_pinWrongFormat),
                        getLocalizedString(R.string.parentalLock_tryAgain), null, true);
            } else {
                //when the pin == confirmpin
                if (confirmPin.equals(enterPin)) {
                    //hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus is used without a null check, so some view in the activity
                    // must have focus when Save is handled.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    //show process dialog
                    showProgressDialog(true);

                    WebTvApiRequest webtvApiRequest = WebTvApiRequest.getInstance();
                    String mobileNumber = PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN);

                    ParentalControlController controller = new ParentalControlController(getActivity());
                    controller.setControllerCallBack(ParentalLockFirstTimeFragment.this);
                    // Set before createParentalLockPin so the reply to this request reaches this
                    // controller.
                    webtvApiRequest.setCallback(controller);
                    webtvApiRequest.createParentalLockPin(mobileNumber, enterPin);

                } else {
                    //the confirm pin does not match
                    mdialog.showDialog(0, -1,
                            null, getLocalizedString(R.string.parentalLock_wrongconfirmPin),
                            getLocalizedString(R.string.alert_button_ok), null, false);
                }
            }
        }
    }

    /**
     * Called by the controller on a SUCCESS reply and closes the progress dialog opened in
     * savePin.
     */
    @Override
    public void onSuccessCreatePin() {
        dismissProgressDialog();
        ParentalcontrolSetupSuccessFragment fragment = new ParentalcontrolSetupSuccessFragment();
        Bundle bundle = new Bundle();
        // The PIN is read from the field again when the reply arrives, so the success screen gets
        // whatever the field holds at that moment.
        String enterPin = pinEt.getText().toString();
        bundle.putString(ParentalLockConstants.PARENTALLOCK_PIN, enterPin);
        fragment.setArguments(bundle);
        // Not added to the back stack, so Back cannot return to this form.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_parentalcontrolactivity_container, fragment).commit();

    }


}
