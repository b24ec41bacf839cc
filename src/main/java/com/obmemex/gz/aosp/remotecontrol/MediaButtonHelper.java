/*
 * Registers and unregisters a component as the receiver of media button events by calling
 * AudioManager directly. The two calls pair, so a caller that registers should later unregister
 * the same ComponentName.
 */
package com.obmemex.gz.aosp.remotecontrol;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver of media button broadcasts with AudioManager.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
            ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterMediaButtonEventReceiverCompat(AudioManager audioManager,
            ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
