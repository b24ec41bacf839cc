package com.obmemex.HKTnowplayer.nxpplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obmemex.nmal.model.StreamInfo;
import com.viaccessorca.voplayer.VOPlayer;
import com.viaccessorca.voplayer.VOSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's player over the SDK's VOPlayer: plays one playlist URL at a time, drives the VOD seek bar,
 * sizes the video surface for the display mode, and reloads the current URL at the saved position
 * with the chosen audio track (play()).
 */
public class NXPPlayerWrapper {

	public interface OnSeekBarProgressUpdatedListener {
		void onProgressUpdated(int currentProgress, int totalProgress);
	}

	/** One entry of the play order built by convertPlayList. */
	public static class PlaylistItem {
		/** Same order as StreamInfo.StreamVideoType: callers compare ordinals. */
		public enum StreamVideoType {
			TARGET_VIDEO, SLATE_VIDEO, MAIN_VIDEO
		}

		private final StreamInfo info;

		PlaylistItem(StreamInfo info) {
			this.info = info;
		}

		public String getPath() {
			return info.getUrl();
		}

		public int getStreamVideoType() {
			return info.getStreamVideoType();
		}

		public String getLinkUrl() {
			return info.getLinkUrl();
		}

		public String getProductNameZh() {
			return info.getProductNameZh();
		}

		public String getProductNameEn() {
			return info.getProductNameEn();
		}

		public int getSkipTime() {
			return info.getSkipTime();
		}
	}

	/** Set by the audio dialog: the next prepare is a reload for a new audio track. */
	public boolean isSelectedAudio = false;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VOPlayer mediaPlayer;
	private VOSurfaceView surfaceView;
	private SeekBar seekBar;
	private boolean seeking, prepared, looping;
	private boolean wasPlayingBeforeShowDialog = true;
	private String currentPlayUri, drmToken, audioName;
	private int currentPausePos, displayMode;

	private VOPlayer.OnPreparedListener onPreparedListener;
	private VOPlayer.OnErrorListener onErrorListener;
	private VOPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
	private VOPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private VOPlayer.OnCompletionListener onCompletionListener;
	private VOPlayer.OnInfoListener onInfoListener;
	private OnSeekBarProgressUpdatedListener onSeekBarProgressUpdatedListener;

	public NXPPlayerWrapper(Context context) {
		this.context = context;
	}

	/**
	 * The play order of a checkout reply: target videos (pre-rolls) first, the main video last; slates
	 * are dropped. The reply handler lists target videos last-first, so each one is put in front.
	 */
	public static List<PlaylistItem> convertPlayList(List<List<StreamInfo>> playlists) {
		if (playlists == null) {
			return null;
		}
		List<PlaylistItem> items = new ArrayList<PlaylistItem>();
		PlaylistItem main = null;
		for (List<StreamInfo> playlist : playlists) {
			for (StreamInfo info : playlist) {
				if (info.getStreamVideoType() == StreamInfo.StreamVideoType.TARGET_VIDEO.ordinal()) {
					items.add(0, new PlaylistItem(info));
				} else if (main == null && info.getStreamVideoType() == StreamInfo.StreamVideoType.MAIN_VIDEO.ordinal()) {
					main = new PlaylistItem(info);
				}
			}
		}
		if (main != null) {
			items.add(main);
		}
		return items;
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar bar) {
				seeking = true;
			}

			public void onStopTrackingTouch(SeekBar bar) {
				seeking = false;
				if (prepared) {
					mediaPlayer.seekTo(bar.getProgress());
				}
			}
		});
	}

	public void setPlayerWrapperSurfaceView(VOSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public void setOnPreparedListener(VOPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(VOPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnVideoSizeChangedListener(VOPlayer.OnVideoSizeChangedListener listener) {
		onVideoSizeChangedListener = listener;
	}

	public void setOnBufferingUpdateListener(VOPlayer.OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(VOPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnInfoListener(VOPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnSeekBarProgressUpdatedListener(OnSeekBarProgressUpdatedListener listener) {
		onSeekBarProgressUpdatedListener = listener;
	}

	public void setDrmToken(String drmToken) {
		this.drmToken = drmToken;
	}

	/** Plays a new URL from its start. */
	public void play(Context context, String url) {
		currentPlayUri = url;
		currentPausePos = 0;
		play();
	}

	/** Loads the current URL again; once prepared it goes to the saved position and audio track. */
	public void play() {
		if (mediaPlayer == null) {
			mediaPlayer = new VOPlayer();
			Events events = new Events();
			mediaPlayer.setOnPreparedListener(events);
			mediaPlayer.setOnErrorListener(events);
			mediaPlayer.setOnVideoSizeChangedListener(events);
			mediaPlayer.setOnBufferingUpdateListener(events);
			mediaPlayer.setOnCompletionListener(events);
			mediaPlayer.setOnInfoListener(events);
		}
		reset();
		mediaPlayer.setDrmToken(drmToken);
		mediaPlayer.setDataSource(currentPlayUri);
		mediaPlayer.prepareAsync();
	}

	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (mediaPlayer != null) {
			currentPausePos = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
		}
	}

	public void reset() {
		prepared = false;
		handler.removeCallbacks(progress);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	public void release() {
		reset();
		mediaPlayer = null;
	}

	/** Loads the stream again, with the audio track named by setAudioName, from the saved position. */
	public void resetPlayerWhenSelectAudio() {
		play();
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public boolean canPause() {
		return prepared;
	}

	public int getVideoWidth() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
	}

	public int getDuration() {
		return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}

	public int getCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	/** The stand-in player makes no sound; the stream type goes to the volume keys of the screen. */
	public void setAudioStreamType(int streamType) {
		if (context instanceof Activity) {
			((Activity) context).setVolumeControlStream(streamType);
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/** 0 fits the video in its container, 1 stretches it over the container, 2 crops it to fill. */
	public void changeDisplayMode(int mode) {
		displayMode = mode;
		View container = surfaceView == null ? null : (View) surfaceView.getParent();
		if (container == null || container.getWidth() <= 0 || getVideoWidth() <= 0 || getVideoHeight() <= 0) {
			return;
		}
		float scaleX = container.getWidth() / (float) getVideoWidth();
		float scaleY = container.getHeight() / (float) getVideoHeight();
		float scale = mode == 0 ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = mode == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(getVideoWidth() * scale);
		params.height = mode == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(getVideoHeight() * scale);
		surfaceView.setLayoutParams(params);
	}

	/** The screen is back: the surface is laid out again for the display mode. */
	public void onContainerResume() {
		changeDisplayMode(displayMode);
	}

	public boolean isMultipAudios() {
		return mediaPlayer != null && mediaPlayer.getAudioTracks() != null && mediaPlayer.getAudioTracks().length > 1;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public void setCurrentPausePos(int currentPausePos) {
		this.currentPausePos = currentPausePos;
	}

	public boolean getWasPlayingBeforeShowDialog() {
		return wasPlayingBeforeShowDialog;
	}

	public void setWasPlayingBeforeShowDialog(boolean wasPlayingBeforeShowDialog) {
		this.wasPlayingBeforeShowDialog = wasPlayingBeforeShowDialog;
	}

	public String getCurrentPlayUri() {
		return currentPlayUri;
	}

	public VOPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/** Every second while a stream is loaded: the seek bar and the time labels follow the position. */
	private final Runnable progress = new Runnable() {
		public void run() {
			int position = mediaPlayer.getCurrentPosition(), duration = mediaPlayer.getDuration();
			if (seekBar != null && !seeking) {
				seekBar.setMax(duration);
				seekBar.setProgress(position);
			}
			if (onSeekBarProgressUpdatedListener != null) {
				onSeekBarProgressUpdatedListener.onProgressUpdated(position, duration);
			}
			handler.postDelayed(this, 1000);
		}
	};

	/** Takes the player's events, does the wrapper's part and hands them on to the listeners set. */
	private class Events implements VOPlayer.OnPreparedListener, VOPlayer.OnErrorListener,
			VOPlayer.OnVideoSizeChangedListener, VOPlayer.OnBufferingUpdateListener,
			VOPlayer.OnCompletionListener, VOPlayer.OnInfoListener {

		public void onPrepared(VOPlayer player) {
			prepared = true;
			for (int i = 0; audioName != null && player.getAudioTracks() != null && i < player.getAudioTracks().length; i++) {
				if (audioName.equals(player.getAudioTracks()[i].getName())) {
					player.selectAudioTrack(i);
				}
			}
			if (currentPausePos > 0) {
				player.seekTo(currentPausePos);
			}
			changeDisplayMode(displayMode);
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(player);
			}
			handler.post(progress);
		}

		public boolean onError(VOPlayer player, int what, int extra) {
			return onErrorListener != null && onErrorListener.onError(player, what, extra);
		}

		public void onVideoSizeChanged(VOPlayer player, int width, int height) {
			if (onVideoSizeChangedListener != null) {
				onVideoSizeChangedListener.onVideoSizeChanged(player, width, height);
			}
		}

		public void onBufferingUpdate(VOPlayer player, int percent) {
			if (onBufferingUpdateListener != null) {
				onBufferingUpdateListener.onBufferingUpdate(player, percent);
			}
		}

		public void onCompletion(VOPlayer player) {
			if (looping) {
				player.start();
			} else if (onCompletionListener != null) {
				onCompletionListener.onCompletion(player);
			}
		}

		public boolean onInfo(VOPlayer player, int what, int extra) {
			return onInfoListener != null && onInfoListener.onInfo(player, what, extra);
		}
	}
}
