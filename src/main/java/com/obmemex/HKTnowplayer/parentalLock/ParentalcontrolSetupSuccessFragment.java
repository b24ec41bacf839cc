/*
 * Final screen of the parental-lock setup. It shows the activated mobile number in a localized
 * message, and when confirm is tapped it hands back the PIN it was given as an argument and closes
 * the host activity. Views are looked up in onActivityCreated, so rootView from onCreateView must
 * already be set. The pin field carries the argument value through to the click handler.
 */
package com.obmemex.HKTnowplayer.parentalLock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.PreferenceHelper;

public class ParentalcontrolSetupSuccessFragment extends Fragment implements View.OnClickListener{
    
    View rootView;
    TextView mobilenumberTv;
    Button confirmBtn;
    String pin;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.parentalcontrol_setup_success_fragment, container, false); 
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mobilenumberTv = (TextView)rootView.findViewById(R.id.tv_parentalLock_setup_success_mobilenumber);
        confirmBtn = (Button)rootView.findViewById(R.id.btn_parentalLock_setup_success_confirm);
        confirmBtn.setOnClickListener(this);
        
        // A missing stored number becomes an empty string, so the format call below never prints
        // "null".
        String activatedMsisdn = PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN);
        if(activatedMsisdn == null){
            activatedMsisdn = "";
        }
        
        
        // The PIN arrives under the "pin" key. If there are no arguments, the field stays null and
        // null is what gets returned.
        Bundle bundle = this.getArguments();       
        if(bundle != null){       
            pin = bundle.getString("pin");
        }
        
        String msg = String.format(LanguageHelper.getLocalizedString(R.string.parentalLock_setup_success_mobilenumber),activatedMsisdn);
        mobilenumberTv.setText(msg);
        
    }
    
    @Override
    public void onClick(View view) {
        // The result uses the same "pin" key it was read from, so the caller reads it back the
        // same way it passed it in.
        Bundle bundle = new Bundle();
        bundle.putString("pin", pin);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        
        getActivity().setResult(ParentalLockConstants.PARENTALLOCK_RESULT_CODE, intent);
        getActivity().finish();
    }
}
