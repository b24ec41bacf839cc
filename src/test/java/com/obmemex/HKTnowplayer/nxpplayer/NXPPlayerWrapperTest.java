package com.obmemex.HKTnowplayer.nxpplayer;

import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.net.GetUrlResponseHandler;
import com.viaccessorca.voplayer.VOAudioTrack;

import java.util.ArrayList;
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
	private final NXPPlayerWrapper player = new NXPPlayerWrapper(context);
	private final AtomicReference<String> prepared = new AtomicReference<String>();

	/** Plays the URL (or reloads the current one) and idles the main looper until it is prepared. */
	private void playAndWait(String url) throws InterruptedException {
		prepared.set(null);
		player.setOnPreparedListener(mp -> prepared.set("prepared"));
		player.setOnErrorListener((mp, what, extra) -> prepared.compareAndSet(null, "error " + extra));
		if (url == null) {
			player.play();
		} else {
			player.play(context, url);
		}
		for (int i = 0; i < 1500 && prepared.get() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals("prepared", prepared.get());
	}

	@Test
	public void playsVodToTheEnd() throws Exception {
		AtomicReference<String> size = new AtomicReference<String>();
		AtomicReference<Boolean> completed = new AtomicReference<Boolean>(false);
		List<Integer> progress = new ArrayList<Integer>();
		player.setOnVideoSizeChangedListener((mp, width, height) -> size.set(width + "x" + height));
		player.setOnCompletionListener(mp -> completed.set(true));
		player.setOnSeekBarProgressUpdatedListener((current, total) -> progress.add(current));
		playAndWait("https://media.example/vod/E1001/index.m3u8");

		assertEquals(player.getVideoWidth() + "x" + player.getVideoHeight(), size.get());
		assertTrue(player.getVideoHeight() > 0);
		assertEquals(45 * 60 * 1000, player.getDuration());
		assertFalse(player.isPlaying());

		player.start();
		ShadowLooper.idleMainLooper(10, SECONDS);
		assertEquals(10000, player.getCurrentPosition());
		assertEquals(Integer.valueOf(10000), progress.get(progress.size() - 1));

		player.pause();
		ShadowLooper.idleMainLooper(5, SECONDS);
		assertFalse(player.isPlaying());
		assertEquals(10000, player.getCurrentPosition());

		player.start();
		ShadowLooper.idleMainLooper(5, SECONDS);
		assertEquals(15000, player.getCurrentPosition());
		assertFalse(completed.get());
		ShadowLooper.idleMainLooper(45, MINUTES);
		assertTrue(completed.get());
		assertFalse(player.isPlaying());
		assertEquals(player.getDuration(), player.getCurrentPosition());
	}

	@Test
	public void playsLiveWithTwoAudioTracksAndReloadsWithTheChosenOne() throws Exception {
		AtomicReference<Boolean> completed = new AtomicReference<Boolean>(false);
		player.setOnCompletionListener(mp -> completed.set(true));
		playAndWait("https://media.example/live/101/index.m3u8");
		VOAudioTrack[] tracks = player.getMediaPlayer().getAudioTracks();
		assertEquals(2, tracks.length);
		assertTrue(player.isMultipAudios());
		assertTrue(player.getVideoHeight() > 0);
		assertEquals(0, player.getDuration());
		assertTrue(tracks[0].IsSelected());
		assertFalse(tracks[1].IsSelected());

		player.start();
		ShadowLooper.idleMainLooper(90, MINUTES);
		assertFalse(completed.get());
		assertTrue(player.isPlaying());

		// The audio dialog: position kept, player reset, the stream loaded again with the chosen track.
		player.setCurrentPausePos(player.getMediaPlayer().getCurrentPosition());
		player.setAudioName(tracks[1].getName());
		player.resetPlayerWhenSelectAudio();
		playAndWait(null);
		tracks = player.getMediaPlayer().getAudioTracks();
		assertTrue(tracks[1].IsSelected());
		assertFalse(tracks[0].IsSelected());
		assertEquals(90 * 60 * 1000, player.getCurrentPosition());
	}

	@Test
	public void convertPlayListPutsTargetVideosFirstAndTheMainVideoLast() {
		GetUrlResponseHandler reply = new GetUrlResponseHandler();
		reply.setStreamType(StreamInfo.StreamType.ADAPTIVE);
		assertTrue(reply.parseResponse("{\"responseCode\":\"SUCCESS\",\"asset\":[\"main.m3u8\",\"slate.m3u8\"],"
				+ "\"targetVideo\":[{\"hls\":{\"adaptive\":\"ad1.m3u8\"},\"skipTime\":5},{\"hls\":{\"adaptive\":\"ad2.m3u8\"}}]}"));
		List<NXPPlayerWrapper.PlaylistItem> items = NXPPlayerWrapper.convertPlayList(reply.getPlaylist());
		assertEquals(3, items.size());
		assertEquals("ad1.m3u8", items.get(0).getPath());
		assertEquals(5, items.get(0).getSkipTime());
		assertEquals("ad2.m3u8", items.get(1).getPath());
		assertEquals(NXPPlayerWrapper.PlaylistItem.StreamVideoType.TARGET_VIDEO.ordinal(), items.get(1).getStreamVideoType());
		assertEquals("main.m3u8", items.get(2).getPath());
		assertEquals(NXPPlayerWrapper.PlaylistItem.StreamVideoType.MAIN_VIDEO.ordinal(), items.get(2).getStreamVideoType());
	}
}
