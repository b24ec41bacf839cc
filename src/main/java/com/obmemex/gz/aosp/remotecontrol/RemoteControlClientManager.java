/*
 * Connects an app's playback to the system media controls. setup registers MediaIntentReceiver as
 * the media button receiver and creates and registers a remote control client whose pending intent
 * targets that receiver. It also installs the listener that the receiver calls. setRemoteMetadata
 * and the play-state methods then push track info and state to the client, so setup must run
 * first. clear undoes both registrations and drops the client, so the next setup builds a fresh
 * one. It also removes the static listener.
 */
package com.obmemex.gz.aosp.remotecontrol;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

public class RemoteControlClientManager {

    private AudioManager mAudioManager;
    private ComponentName mMediaButtonReceiverComponent;
    /**
     * Null before setup and after clear. The three play-state methods throw while it is null.
     */
    private RemoteControlClientCompat mRemoteControlClientCompat;

    /**
     * Repeated calls reuse the AudioManager, component and client created the first time (after
     * clear(), a new client); only the button receiver registration repeats. A null listener leaves
     * the current one in place.
     */
    public void setup(Context context, MediaEventListener listener) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (mMediaButtonReceiverComponent == null) {
            mMediaButtonReceiverComponent = new ComponentName(context, MediaIntentReceiver.class);
        }

        MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager,
                mMediaButtonReceiverComponent);

        if (mRemoteControlClientCompat == null) {
            // The intent names MediaIntentReceiver explicitly with ACTION_MEDIA_BUTTON, so button
            // events delivered through the client reach the ACTION_MEDIA_BUTTON branch of
            // onReceive.
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
            PendingIntent mediaPendingIntent = PendingIntent
                    .getBroadcast(context, 0, mediaButtonIntent, 0);
            mRemoteControlClientCompat = new RemoteControlClientCompat(mediaPendingIntent);
            RemoteControlHelper.registerRemoteControlClient(mAudioManager,
                    mRemoteControlClientCompat);
        }

        if (listener != null) {
            MediaIntentReceiver.setReceiverListener(listener);
        }
    }

    public void setRemoteMetadata(
            String artist, String album, String title, Long duration, Bitmap albumArt) {
        // Each call also marks the client as playing and enables play, pause, stop, next and
        // previous, whatever the state was before.
        mRemoteControlClientCompat.setPlaybackState(
                RemoteControlClient.PLAYSTATE_PLAYING);

        mRemoteControlClientCompat.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                        RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);

        // All five values go on one editor chain and are committed together by apply().
        mRemoteControlClientCompat.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title)
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
                        duration)
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                        albumArt)
                .apply();
    }

    public void setPlayStateToPlaying() {
        if (mRemoteControlClientCompat == null) {
            // Thrown when setup has never run or clear has run since the last setup.
            throw new IllegalArgumentException("Not setup yet. Please call setup() once.");
        }

        mRemoteControlClientCompat.setPlaybackState(
                RemoteControlClient.PLAYSTATE_PLAYING);
    }


    public void setPlayStateToPaused() {
        if (mRemoteControlClientCompat == null) {
            throw new IllegalArgumentException("Not setup yet. Please call setup() once.");
        }

        mRemoteControlClientCompat.setPlaybackState(
                RemoteControlClient.PLAYSTATE_PAUSED);
    }

    public void setPlayStateToStopped() {
        if (mRemoteControlClientCompat == null) {
            throw new IllegalArgumentException("Not setup yet. Please call setup() once.");
        }

        mRemoteControlClientCompat.setPlaybackState(
                RemoteControlClient.PLAYSTATE_STOPPED);
    }

    public void clear() {
        // Each step runs only for the parts that exist, so clear can be called before setup or
        // twice in a row.
        if (mAudioManager != null && mMediaButtonReceiverComponent != null) {
            MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(mAudioManager,
                    mMediaButtonReceiverComponent);
        }

        if (mAudioManager != null && mRemoteControlClientCompat != null) {
            RemoteControlHelper.unregisterRemoteControlClient(mAudioManager,
                    mRemoteControlClientCompat);
            // The AudioManager and component are kept for the next setup, but the client is
            // nulled. The next setup then creates and registers a new one, and the play-state
            // methods throw until it does.
            mRemoteControlClientCompat = null;
        }

        // Runs in every case, so later button events are only logged until setup passes a listener
        // again.
        MediaIntentReceiver.setReceiverListener(null);
    }
}
