package com.obmemex.gz.aosp.remotecontrol;

/**
 * Callbacks for media button and noisy-output broadcasts; MediaIntentReceiver calls whichever
 * listener was registered last.
 */
public interface MediaEventListener {

    /**
     * Called when "a intent to pause playback", should pause playback
     */
    void onPause();

    /**
     * Called when "a intent to start/pause playback"
     */
    void onPlayPause();

    /**
     * Called when "a intent to stop playback", should stop playback and release
     * all resources
     */
    void onStop();

    /**
     * Called when "a intent to start playback", should start or resume playback
     */
    void onPlay();

    /**
     * Called on a next-track key press.
     */
    void onNext();

    void onPrevious();

    /**
     * Called when the audio output is about to become noisy
     */
    void onBecomingNoisy();
}
