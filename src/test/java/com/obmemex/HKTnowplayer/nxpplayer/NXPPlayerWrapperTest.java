/*
 * Drives the player wrapper through Robolectric, each test building one wrapper on the application
 * context and waiting for its prepared or error callback. playAndWait installs both listeners so
 * that one shared AtomicReference records the outcome, then plays a URL or reloads the current
 * stream and waits until that outcome is set. The tests check how the surface view is sized
 * against its container, how a reload after an audio-track change keeps the paused position while
 * a fresh URL starts at zero, and how a server reply's playlist is ordered.
 */
package com.obmemex.HKTnowplayer.nxpplayer;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.obmemex.HKTnowplayer.AppRun;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.net.GetUrlResponseHandler;
import com.viaccessorca.voplayer.VOAudioTrack;
import com.viaccessorca.voplayer.VOSurfaceView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The player wrapper over the SDK stand-in, playing the stand-in backend's HLS playlists. */
@RunWith(RobolectricTestRunner.class)
public class NXPPlayerWrapperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test object for each test method, so every test gets its own wrapper and
	 * no player state carries over.
	 */
	private final NXPPlayerWrapper player = new NXPPlayerWrapper(context);
	/**
	 * Null until a listener fires; then "prepared" or "error <extra>". It is cleared at the start
	 * of every playAndWait.
	 */
	private final AtomicReference<String> prepared = new AtomicReference<String>();

	/** Plays the URL (or reloads the current one) and idles the main looper until it is prepared. */
	private void playAndWait(String url) throws Exception {
		// Cleared first so an outcome left by an earlier play cannot end the wait below.
		prepared.set(null);
		player.setOnPreparedListener(mp -> prepared.set("prepared"));
		// compareAndSet keeps an error from replacing an outcome already recorded; a prepare that
		// comes after an error still overwrites it, because the prepared listener uses set.
		player.setOnErrorListener((mp, what, extra) -> prepared.compareAndSet(null, "error " + extra));
		// A null URL replays the stream already loaded; the audio-track reload below is driven
		// this way.
		if (url == null) {
			player.play();
		} else {
			player.play(context, url);
		}
		// Waits until either listener has fired; if it was the error listener, the assert fails
		// showing the error extra.
		AppRun.until(() -> prepared.get() != null);
		assertEquals("prepared", prepared.get());
	}

	@Test
	public void fitsOrCropsTheSurfaceForTheDisplayMode() throws Exception {
		FrameLayout container = new FrameLayout(context);
		VOSurfaceView surface = new VOSurfaceView(context, null);
		container.addView(surface, new FrameLayout.LayoutParams(1, 1));
		container.layout(0, 0, 640, 640);
		player.setPlayerWrapperSurfaceView(surface);
		playAndWait("https://media.example/vod/E1001/index.m3u8");

		// The 1280x720 stream in a 640x640 container: fitted on prepare, then cropped.
		assertEquals(640, surface.getLayoutParams().width);
		// Fitting scales by the smaller ratio, min(640/1280, 640/720) = 0.5, so 1280x720 becomes
		// 640x360.
		assertEquals(360, surface.getLayoutParams().height);
		// Mode 2 scales by the larger ratio, 640/720 ≈ 0.889, so the width becomes 1280 × 0.889 ≈
		// 1137.8, asserted as 1138, and the height 640; the surface then runs past the container's
		// sides.
		player.changeDisplayMode(2);
		assertEquals(1138, surface.getLayoutParams().width);
		assertEquals(640, surface.getLayoutParams().height);
	}

	@Test
	public void reloadReturnsToThePausedPositionWithTheChosenAudioTrack() throws Exception {
		// This live playlist has more than one audio track, and the first is selected after
		// prepare.
		playAndWait("https://media.example/live/101/index.m3u8");
		VOAudioTrack[] tracks = player.getMediaPlayer().getAudioTracks();
		assertTrue(player.isMultipAudios());
		assertTrue(tracks[0].IsSelected());

		// The audio dialog: paused, the track chosen, the stream loaded again.
		player.start();
		// Idling the looper for thirty seconds lets playback advance, so the position read after
		// pause is above zero.
		ShadowLooper.idleMainLooper(30, SECONDS);
		player.pause();
		int paused = player.getCurrentPosition();
		assertTrue(paused > 0);
		// The track is chosen by name before the reset; the reload then applies it, as the
		// IsSelected check on track 1 shows.
		player.setAudioName(tracks[1].getName());
		player.resetPlayerWhenSelectAudio();
		playAndWait(null);
		assertTrue(player.getMediaPlayer().getAudioTracks()[1].IsSelected());
		assertEquals(paused, player.getCurrentPosition());

		// Playing a URL, even the one already loaded, does not restore the paused position the way
		// the reload does.
		playAndWait("https://media.example/live/101/index.m3u8");
		assertEquals("a new stream starts from its start", 0, player.getCurrentPosition());
	}

	@Test
	public void convertPlayListPutsTargetVideosFirstAndTheMainVideoLast() {
		GetUrlResponseHandler reply = new GetUrlResponseHandler();
		reply.setStreamType(StreamInfo.StreamType.ADAPTIVE);
		// The reply has two assets and two target videos; the playlist keeps both adaptive target
		// paths and only the first asset, and only the first target video sets skipTime.
		assertTrue(reply.parseResponse("{\"responseCode\":\"SUCCESS\",\"asset\":[\"main.m3u8\",\"slate.m3u8\"],"
				+ "\"targetVideo\":[{\"hls\":{\"adaptive\":\"ad1.m3u8\"},\"skipTime\":5},{\"hls\":{\"adaptive\":\"ad2.m3u8\"}}]}"));
		List<NXPPlayerWrapper.PlaylistItem> items = NXPPlayerWrapper.convertPlayList(reply.getPlaylist());
		assertEquals(3, items.size());
		assertEquals("ad1.m3u8", items.get(0).getPath());
		assertEquals(5, items.get(0).getSkipTime());
		assertEquals("ad2.m3u8", items.get(1).getPath());
		// Video types are compared by ordinal because getStreamVideoType returns an int.
		assertEquals(NXPPlayerWrapper.PlaylistItem.StreamVideoType.TARGET_VIDEO.ordinal(), items.get(1).getStreamVideoType());
		assertEquals("main.m3u8", items.get(2).getPath());
		assertEquals(NXPPlayerWrapper.PlaylistItem.StreamVideoType.MAIN_VIDEO.ordinal(), items.get(2).getStreamVideoType());
	}
}
