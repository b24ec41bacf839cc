/*
 * Stand-in for the video player SDK's player (com.viaccessorca.voplayer.VOPlayer), a proprietary
 * device and renderer that cannot be had here. It decodes no video: it fetches the HLS playlist it
 * is given (a master playlist is followed to its first variant), reads the audio renditions, the
 * video size, the segment durations and whether the stream ends (VOD) or not (live), keeps a clock
 * for the position and shows the cues of an .srt file. Its events arrive on the main looper, shaped
 * like android.media.MediaPlayer's.
 */
package com.viaccessorca.voplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.viaccessorca.exceptions.VOException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * prepareAsync bumps a generation counter, reads the playlist into a Stream on its own thread, and
 * posts the result to the main looper, where a load is dropped if reset or a later load has bumped
 * the counter since; otherwise prepared copies the stream's fields and fires size, prepared and
 * 100% buffering. The caller's order is setDataSource, then prepareAsync, then start, which does
 * nothing until that answer arrives. The position is basePosition plus uptime since startedAt,
 * capped at duration unless live; pause, seekTo and the end of a VOD stream fold the clock back
 * into basePosition. While playing, tick reruns about once a second, and showCue reports cue
 * changes through onInfo. Cues only appear while both setSubtitleVisibility(true) and
 * enableSubtitlesOSD(true) are in effect.
 */
public class VOPlayer {
	public interface OnPreparedListener {
		void onPrepared(VOPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(VOPlayer player, int what, int extra);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(VOPlayer player, int width, int height);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(VOPlayer player, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(VOPlayer player);
	}

	public interface OnInfoListener {
		boolean onInfo(VOPlayer player, int what, int extra);
	}

	/** Sent once a second while playing, extra = position in seconds. */
	private static final int INFO_POSITION = 1;
	private static final int INFO_SUBTITLE = 2000, SUBTITLE_SHOW = 2100, SUBTITLE_HIDE = 2200;
	private static final Pattern SRT_TIME = Pattern.compile("(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{3})");

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnPreparedListener onPrepared;
	private OnErrorListener onError;
	private OnVideoSizeChangedListener onVideoSizeChanged;
	private OnBufferingUpdateListener onBufferingUpdate;
	private OnCompletionListener onCompletion;
	private OnInfoListener onInfo;

	private String url, drmToken;
	/** Bumped by every load and reset, so the answer of an older load is dropped. */
	private int generation;
	private boolean prepared, playing, live;
	private int width, height, duration, basePosition;
	private long startedAt;
	private VOAudioTrack[] audioTracks;

	private final List<int[]> cueTimes = new ArrayList<int[]>();
	private final List<byte[]> cueTexts = new ArrayList<byte[]>();
	private boolean subtitleVisible, subtitleOsd;
	private int shownCue = -1;

	/** A stable id for this device: made once and kept in the app's preferences. */
	public static String getUniqueIdentifier(Context context) throws VOException {
		if (context == null) {
			throw new VOException("no context");
		}
		SharedPreferences preferences = context.getSharedPreferences("voplayer", Context.MODE_PRIVATE);
		String id = preferences.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("deviceId", id).commit();
		}
		return id;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		onVideoSizeChanged = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdate = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletion = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfo = listener;
	}

	public void setDataSource(String url) {
		this.url = url;
	}

	/** The licence token: an encrypted stream (#EXT-X-KEY) is refused without one. */
	public void setDrmToken(String drmToken) {
		this.drmToken = drmToken;
	}

	/** Fetches the playlist on a worker thread; the answer comes back on the main looper. */
	public void prepareAsync() {
		final int load = ++generation;
		final String source = url;
		if (onBufferingUpdate != null) {
			onBufferingUpdate.onBufferingUpdate(this, 0);
		}
		new Thread(new Runnable() {
			public void run() {
				final Stream stream = new Stream();
				boolean read = false;
				try {
					stream.read(source, drmToken);
					read = true;
				} catch (IOException | RuntimeException e) {
					Log.w("VOPlayer", "cannot load " + source, e);
				}
				final boolean failed = !read;
				main.post(new Runnable() {
					public void run() {
						if (load != generation) {
							return;
						}
						if (failed) {
							if (onError != null) {
								onError.onError(VOPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
							}
							return;
						}
						prepared(stream);
					}
				});
			}
		}, "VOPlayer-load").start();
	}

	private void prepared(Stream stream) {
		prepared = true;
		live = stream.live;
		width = stream.width;
		height = stream.height;
		duration = stream.durationMs;
		audioTracks = stream.tracks.isEmpty() ? null : stream.tracks.toArray(new VOAudioTrack[0]);
		if (onVideoSizeChanged != null) {
			onVideoSizeChanged.onVideoSizeChanged(this, width, height);
		}
		if (onPrepared != null) {
			onPrepared.onPrepared(this);
		}
		if (onBufferingUpdate != null) {
			onBufferingUpdate.onBufferingUpdate(this, 100);
		}
	}

	public void start() {
		if (!prepared || playing) {
			return;
		}
		if (!live && basePosition >= duration) {
			basePosition = 0;
		}
		startedAt = SystemClock.uptimeMillis();
		playing = true;
		main.removeCallbacks(tick);
		main.post(tick);
	}

	public void pause() {
		if (playing) {
			basePosition = getCurrentPosition();
			playing = false;
			main.removeCallbacks(tick);
		}
	}

	public void seekTo(int ms) {
		basePosition = Math.max(0, live ? ms : Math.min(ms, duration));
		startedAt = SystemClock.uptimeMillis();
		if (playing) {
			main.removeCallbacks(tick);
			main.post(tick);
		}
	}

	/** Back to the idle state: stream, clock and subtitles are dropped. */
	public void reset() {
		generation++;
		main.removeCallbacks(tick);
		prepared = playing = false;
		width = height = duration = basePosition = 0;
		audioTracks = null;
		closeSubtitleFile();
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getCurrentPosition() {
		if (!playing) {
			return basePosition;
		}
		long position = basePosition + SystemClock.uptimeMillis() - startedAt;
		return (int) (live ? position : Math.min(position, duration));
	}

	/** The length in ms of a VOD stream; 0 for live. */
	public int getDuration() {
		return live ? 0 : duration;
	}

	public int getVideoWidth() {
		return width;
	}

	public int getVideoHeight() {
		return height;
	}

	/** The audio renditions of the stream, null when it lists none. */
	public VOAudioTrack[] getAudioTracks() {
		return audioTracks;
	}

	public void selectAudioTrack(int index) {
		for (int i = 0; audioTracks != null && i < audioTracks.length; i++) {
			audioTracks[i].selected = i == index;
		}
	}

	public void openSubtitleFile(String path) throws IOException {
		closeSubtitleFile();
		String srt = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		for (String block : srt.replace("\r", "").split("\n\\s*\n")) {
			String[] lines = block.trim().split("\n", 3);
			Matcher time = SRT_TIME.matcher(lines.length == 3 ? lines[1] : "");
			if (time.find()) {
				int from = millis(time);
				if (time.find()) {
					cueTimes.add(new int[] { from, millis(time) });
					cueTexts.add(lines[2].getBytes(StandardCharsets.UTF_8));
				}
			}
		}
	}

	private static int millis(Matcher time) {
		return ((Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2))) * 60
				+ Integer.parseInt(time.group(3))) * 1000 + Integer.parseInt(time.group(4));
	}

	public void closeSubtitleFile() {
		showCue(-1);
		cueTimes.clear();
		cueTexts.clear();
	}

	public void setSubtitleVisibility(boolean visible) {
		subtitleVisible = visible;
		if (!visible) {
			showCue(-1);
		}
	}

	public void enableSubtitlesOSD(boolean enable) {
		subtitleOsd = enable;
	}

	/** The cue on screen now, or null. The stand-in holds one subtitle file, so the track is not looked at. */
	public VOSubtitle getSubtitle(int track) {
		return shownCue < 0 ? null : new VOSubtitle(cueTexts.get(shownCue));
	}

	private void showCue(int cue) {
		if (cue == shownCue) {
			return;
		}
		if (shownCue >= 0) {
			shownCue = -1;
			info(INFO_SUBTITLE, SUBTITLE_HIDE);
		}
		shownCue = cue;
		if (cue >= 0) {
			info(INFO_SUBTITLE, SUBTITLE_SHOW);
		}
	}

	private void info(int what, int extra) {
		if (onInfo != null) {
			onInfo.onInfo(this, what, extra);
		}
	}

	/** Runs once a second while playing: subtitles, position info, and the end of a VOD stream. */
	private final Runnable tick = new Runnable() {
		public void run() {
			int position = getCurrentPosition();
			int cue = -1;
			for (int i = 0; subtitleVisible && subtitleOsd && i < cueTimes.size(); i++) {
				if (cueTimes.get(i)[0] <= position && position < cueTimes.get(i)[1]) {
					cue = i;
				}
			}
			showCue(cue);
			if (!live && position >= duration) {
				basePosition = duration;
				playing = false;
				if (onCompletion != null) {
					onCompletion.onCompletion(VOPlayer.this);
				}
				return;
			}
			info(INFO_POSITION, position / 1000);
			main.postDelayed(this, live ? 1000 : Math.min(1000, duration - position));
		}
	};

	/** What the playlist tells: renditions, size, length, and whether it ends. */
	private static class Stream {
		final List<VOAudioTrack> tracks = new ArrayList<VOAudioTrack>();
		int width, height, durationMs;
		boolean live = true;

		void read(String url, String drmToken) throws IOException {
			String playlist = fetch(url);
			if (playlist.contains("#EXT-X-STREAM-INF")) {
				String variant = null;
				String[] lines = playlist.split("\r?\n");
				for (int i = 0; i < lines.length; i++) {
					if (lines[i].startsWith("#EXT-X-MEDIA:") && "AUDIO".equals(attribute(lines[i], "TYPE"))) {
						tracks.add(new VOAudioTrack(attribute(lines[i], "NAME"), "YES".equals(attribute(lines[i], "DEFAULT"))));
					} else if (lines[i].startsWith("#EXT-X-STREAM-INF:") && variant == null && i + 1 < lines.length) {
						size(attribute(lines[i], "RESOLUTION"));
						variant = lines[i + 1].trim();
					}
				}
				if (!tracks.isEmpty() && !anySelected()) {
					tracks.get(0).selected = true;
				}
				url = new URL(new URL(url), variant).toString();
				playlist = fetch(url);
			}
			double seconds = 0;
			for (String line : playlist.split("\r?\n")) {
				if (line.startsWith("#EXTINF:")) {
					seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
				} else if (line.startsWith("#EXT-X-ENDLIST")) {
					live = false;
				} else if (line.startsWith("#EXT-X-KEY:") && !"NONE".equals(attribute(line, "METHOD"))
						&& (drmToken == null || drmToken.length() == 0)) {
					throw new IOException("encrypted stream without a DRM token: " + url);
				}
			}
			durationMs = (int) Math.round(seconds * 1000);
		}

		private boolean anySelected() {
			for (VOAudioTrack track : tracks) {
				if (track.selected) {
					return true;
				}
			}
			return false;
		}

		private void size(String resolution) {
			if (resolution != null && resolution.contains("x")) {
				width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
				height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
			}
		}

		private static String attribute(String line, String name) {
			Matcher m = Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
			return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
		}

		private static String fetch(String url) throws IOException {
			InputStream in = new URL(url).openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				String text = out.toString("UTF-8");
				if (!text.startsWith("#EXTM3U")) {
					throw new IOException("not an HLS playlist: " + url);
				}
				return text;
			} finally {
				in.close();
			}
		}
	}
}
