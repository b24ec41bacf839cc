package com.obmemex.HKTnowplayer.parentalLock;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.nmal.util.LanguageHelper;

/**
 * Hosts the "PIN sent" screen after a forgotten PIN is reset from the checkout PIN dialog. Up
 * finishes, like the fragment's OK button.
 */
public class ParentallockSettingPinsentedActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parentalcontrol_setup_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setTitle(LanguageHelper.getLocalizedString(R.string.parentalLock_Back));
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_parentalcontrolactivity_container, new ParentallockSettingPinsentedFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
