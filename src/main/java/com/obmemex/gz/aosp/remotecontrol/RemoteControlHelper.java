/*
 * Registers or unregisters with AudioManager the platform RemoteControlClient inside a
 * RemoteControlClientCompat, unwrapping it through getActualRemoteControlClientObject. Unregister
 * with the same wrapper that was registered.
 */
package com.obmemex.gz.aosp.remotecontrol;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat's platform client with AudioManager.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager,
            RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.getActualRemoteControlClientObject());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager,
            RemoteControlClientCompat client) {
        audioManager.unregisterRemoteControlClient(client.getActualRemoteControlClientObject());
    }
}
