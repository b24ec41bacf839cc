/*
 * Builds LiveDetailFragment's arguments from the launching intent on a fresh create only. It lets
 * the fragment handle Back before the activity's own handling runs.
 */
package com.obmemex.HKTnowplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.obmemex.HKTnowplayer.fragment.LiveDetailFragment;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.app.BaseFragmentActivity;

/**
 * Plays a shared live channel: hosts LiveDetailFragment for the extra "channel_id". Back goes to
 * the fragment first (it leaves full screen).
 */
public class ShareChannelPlayerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_activity);
        // After a restore the fragment manager has already re-added the fragment, so returning
        // keeps it and its state instead of replacing it with a fresh one.
        if (savedInstanceState != null) {
            return;
        }
        Bundle arguments = new Bundle();
        // A missing extra puts null into channel_id; it is passed on unchecked.
        arguments.putString("channel_id", getIntent().getStringExtra("channel_id"));
        LiveDetailFragment fragment = new LiveDetailFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.player_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.player_container);
        // The default Back runs when the fragment is not a BaseFragment or reports that it did not
        // consume the press.
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onHostActivityBackPressed()) {
            super.onBackPressed();
        }
    }
}
