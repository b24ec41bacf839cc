/*
 * Hosts the parental control settings screen and, stacked on it, the PIN change screen, both in
 * one container. The action bar title records which screen is showing. The Up button reads that
 * title to choose between leaving the activity and going back one screen.
 */
package com.obmemex.HKTnowplayer.parentalLock;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.nmal.util.LanguageHelper;

public class ParentalControlSettingChangPinActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parentalcontrol_setup_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setTitle(LanguageHelper.getLocalizedString(R.string.setting_label));

        // After a rotation the restored screens and back stack stay.
        if (savedInstanceState == null) {
            ParentalControlSettingChangPinFragment fragment = new ParentalControlSettingChangPinFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_parentalcontrolactivity_container, fragment);
            transaction.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {

            // The settings label means the first screen is showing, so Up closes the activity. Any
            // other title, such as the parental control label the change pin screen sets, restores
            // the settings title and pops that screen off the back stack.
            if (LanguageHelper.getLocalizedString(R.string.setting_label).equals(getActionBar().getTitle())) {
                finish();
            } else {
                getActionBar().setTitle(LanguageHelper.getLocalizedString(R.string.setting_label));
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
        return super.onOptionsItemSelected(item);
    }


}
