/*
 * Confirmation screen telling the user a PIN has been sent to the activated mobile number, which
 * is read from preferences. Tapping OK ends the host activity with the parental-lock result code
 * and no data. The layout is inflated in onCreateView, and its widgets are wired in
 * onActivityCreated, which relies on rootView already being set.
 */
package com.obmemex.HKTnowplayer.parentalLock;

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

public class ParentallockSettingPinsentedFragment extends Fragment implements View.OnClickListener  {

    View rootView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.parentallock_setting_pinsented, container, false); 
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        
        // A null stored number becomes empty text, so the localized message never shows "null".
        String activatedMsisdn = PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN);
        if(activatedMsisdn == null){
            activatedMsisdn = "";
        }
        TextView pinSentMessageTv  = (TextView)rootView.findViewById(R.id.tv_parentalLock_setting_setpin_mobilenum);
        pinSentMessageTv.setText(String.format(LanguageHelper.getLocalizedString(R.string.parentalLock_setting_setpin_title), activatedMsisdn));
        
        Button okBtn = (Button)rootView.findViewById(R.id.btn_parentalLock_setting_setpin_ok);
        okBtn.setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View view) {
        // Only the OK button is registered with this listener here. Any other view id falls to the
        // default branch and does nothing.
        switch(view.getId()){
        case R.id.btn_parentalLock_setting_setpin_ok:
            // Unlike the setup-success screen, no intent is attached, so the caller receives only
            // the result code.
            getActivity().setResult(ParentalLockConstants.PARENTALLOCK_RESULT_CODE);
            getActivity().finish();
            break;
        default:
            break;
        }
    }
    


}
