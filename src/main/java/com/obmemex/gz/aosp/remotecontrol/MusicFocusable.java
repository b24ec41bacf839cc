package com.obmemex.gz.aosp.remotecontrol;

/**
 * Receives audio focus changes; canDuck decides between lowering volume and stopping.
 */
public interface MusicFocusable {

    /**
     * Signals that audio focus was gained.
     */
    void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost.
     *
     * @param canDuck If true, audio can continue in "ducked" mode (low volume). Otherwise, all
     *                audio must stop.
     */
    void onLostAudioFocus(boolean canDuck);
}
