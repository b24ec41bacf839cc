/*
 * Hosts the first-time PIN setup screen and tells it through its arguments whether it was opened
 * from checkout or from settings.
 */
package com.obmemex.HKTnowplayer.parentalLock;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.nmal.util.LanguageHelper;

public class ParentalLockFirstTimeActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parentalcontrol_setup_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setTitle(LanguageHelper.getLocalizedString(R.string.parentalLock_Back));
        ParentalLockFirstTimeFragment fragment = new ParentalLockFirstTimeFragment();

        //pass data to  fragment
        Bundle bundle = new Bundle();
        // A missing FROM_PAGE_TYPE extra falls back to FROM_PAGE_TYPE_CHECKOUT, so the fragment
        // always gets a value, and by default that value shows its checkout title.
        bundle.putInt(ParentalLockConstants.FROM_PAGE_TYPE, getIntent().getIntExtra(ParentalLockConstants.FROM_PAGE_TYPE, ParentalLockConstants.FROM_PAGE_TYPE_CHECKOUT));
        fragment.setArguments(bundle);

        // Runs on every onCreate and replaces whatever fragment the container already holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_parentalcontrolactivity_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up always closes this activity, since it adds no screens to a back stack.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
