package com.obmemex.HKTnowplayer;

import android.os.Bundle;
import android.view.Window;

import com.obmemex.HKTnowplayer.fragment.PlayerFragment;
import com.obmemex.gz.app.BaseFragmentActivity;
import com.obmemex.nmal.model.ProgramHighlight;

/**
 * Plays an on-demand episode: hosts PlayerFragment with the extras "episode_id", "category_id" and
 * "pin" as its arguments. A highlight episode comes without "category_id"; its series (a VOD series
 * node) is taken from ProgramHighlight instead.
 */
public class ProgramHighlightPlayerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_activity);
        if (savedInstanceState != null) {
            return;
        }
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        if (arguments.getString("category_id") == null) {
            ProgramHighlight.EpisodeObject episode = ProgramHighlight.getInstance().getEpisodeByEpisodeId(arguments.getString("episode_id"));
            if (episode != null) {
                arguments.putString("category_id", episode.getSeriesId());
            }
        }
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.player_container, fragment).commit();
    }
}
