/*
 * Turns two kinds of system broadcast, audio becoming noisy and media button presses, into calls
 * on one MediaEventListener held in static state. setReceiverListener installs that listener;
 * RemoteControlClientManager sets it in setup and clears it in clear. When no listener is set,
 * events are only logged and then dropped.
 */
package com.obmemex.gz.aosp.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

public class MediaIntentReceiver extends BroadcastReceiver {
    private static String TAG = MediaIntentReceiver.class.getSimpleName();
    /**
     * Static, so every instance of this receiver calls the same listener. Null means nothing is
     * notified.
     */
    private static MediaEventListener sListener;

    public static void setReceiverListener(MediaEventListener listener) {
        sListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Log.d(TAG, "ACTION_AUDIO_BECOMING_NOISY");
            if (sListener != null) {
                sListener.onBecomingNoisy();
            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only key-down events are handled, so a press and release produce one callback, not
            // two.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }

            // Key codes not listed below are ignored without logging.
            switch (event.getKeyCode()) {
                // The headset hook falls through to play/pause, so a single-button headset toggles
                // playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Log.d(TAG, "KEYCODE_MEDIA_PLAY_PAUSE");
                    if (sListener != null) {
                        sListener.onPlayPause();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Log.d(TAG, "KEYCODE_MEDIA_STOP");
                    if (sListener != null) {
                        sListener.onStop();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Log.d(TAG, "KEYCODE_MEDIA_PLAY");
                    if (sListener != null) {
                        sListener.onPlay();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.d(TAG, "KEYCODE_MEDIA_NEXT");
                    if (sListener != null) {
                        sListener.onNext();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.d(TAG, "KEYCODE_MEDIA_PREVIOUS");
                    if (sListener != null) {
                        sListener.onPrevious();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Log.d(TAG, "KEYCODE_MEDIA_PAUSE");
                    if (sListener != null) {
                        sListener.onPause();
                    }
                    break;
            }
        }
    }
}
