/*
 * Confirms that the PIN was changed, with one OK button that closes the hosting activity.
 */
package com.obmemex.HKTnowplayer.parentalLock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obmemex.HKTnowplayer.R;

public class ParentalControlSettingPinchangedFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.parentallock_setting_pinchangedprompt, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button BackBtn = (Button) getView().findViewById(R.id.btn_parentalLock_setting_pinchangedprompt_ok);
        // Finishing the activity instead of popping the back stack closes every screen the
        // activity holds, not just this one.
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go to back
                getActivity().finish();
            }
        });


    }
}
