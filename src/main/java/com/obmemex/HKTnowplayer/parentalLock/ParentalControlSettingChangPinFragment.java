/*
 * Shows the PIN settings screen with a change-pin button and a forget-pin link. Change pin sets
 * the parental control title and puts the change pin screen on top of this one in the back stack.
 * Forget pin calls forgetPin, and on success the pin sent screen replaces this one.
 */
package com.obmemex.HKTnowplayer.parentalLock;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.fragment.CheckoutSupportBaseFragment;

public class ParentalControlSettingChangPinFragment extends CheckoutSupportBaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.parentallock_setting_changepin, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Also run when Back returns here from the change pin screen, so the title is this screen's.
        getActivity().getActionBar().setTitle(getLocalizedString(R.string.setting_label));
        Button changePinBtn = (Button) getView().findViewById(R.id.btn_parentalLock_setting_changpin_changepin);
        changePinBtn.setOnClickListener(this);

        TextView forgetPinTv = (TextView) getView().findViewById(R.id.tv_parentalLock_setting_changpin_forgetpin);
        forgetPinTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_parentalLock_setting_changpin_changepin:

                //go to change pin screen
                getActivity().getActionBar().setTitle(getLocalizedString(R.string.setting_parentalcontrol));
                ParentalControlChangePinFragment changePinFragment = new ParentalControlChangePinFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_parentalcontrolactivity_container, changePinFragment);
                // This back stack entry is what the activity's Up handler pops with
                // popBackStackImmediate to return here.
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.tv_parentalLock_setting_changpin_forgetpin:
                forgetPin();
                break;
        }
    }


    /**
     * The controller calls this for a SUCCESS reply to either a create pin or a forget pin
     * request. The progress dialog is closed before the screen is switched.
     */
    @Override
    public void onSuccessCreatePin() {
        dismissProgressDialog();

        //jump to the pin sent screen
        ParentallockSettingPinsentedFragment fragment1 = new ParentallockSettingPinsentedFragment();
        getActivity().getActionBar().setTitle(getLocalizedString(R.string.setting_label));
        // This replace is not added to the back stack and the title is the settings label, so Up
        // from the pin sent screen finishes the activity.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_parentalcontrolactivity_container, fragment1).commit();
    }


}
