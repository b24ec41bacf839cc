package com.obmemex.gz.aosp.remotecontrol;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * Holds the platform RemoteControlClient that the lock screen and headset controls talk to.
 */
public class RemoteControlClientCompat {
    private final RemoteControlClient mActualRemoteControlClient;

    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
    }

    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    /**
     * The editor's puts chain; apply() hands the metadata to the client.
     */
    public RemoteControlClient.MetadataEditor editMetadata(boolean startEmpty) {
        return mActualRemoteControlClient.editMetadata(startEmpty);
    }

    public RemoteControlClient getActualRemoteControlClientObject() {
        return mActualRemoteControlClient;
    }
}
