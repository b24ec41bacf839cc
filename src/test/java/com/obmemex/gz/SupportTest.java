/*
 * Exercises the support helpers under Robolectric, using real I/O where it matters. It covers
 * HandlerTimer on the main looper and on its own thread, age-based deletion in one cache folder,
 * and the remote image loaders fed by a JDK HttpServer on a loopback port. Main-looper work runs
 * only when the test idles the shadow looper, so each check follows idle or idleFor. The
 * own-thread timer instead needs the Android clock moved forward. The served PNGs differ in width,
 * so width(...) tells which image an ImageView ends up showing, and waitFor polls it while idling
 * the main looper.
 */
package com.obmemex.gz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.gz.androidos.HandlerTimer;
import com.obmemex.gz.res.CacheFileManager;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteGroupImageLoader;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The timer, the image cache and its clean-up (jobs A4, A5) as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	/**
	 * The Robolectric application context; its cache dir holds the folders the clean-up test
	 * creates.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void mainLooperTimerRunsAndCancelsSingleAndRepeatingTasks() {
		// true binds the timer to the main looper, as the "single on main" entry confirms.
		HandlerTimer timer = new HandlerTimer(true);
		final List<String> runs = new ArrayList<String>();
		Runnable single = new Runnable() {
			@Override
			public void run() {
				runs.add(Looper.myLooper() == Looper.getMainLooper() ? "single on main" : "single elsewhere");
			}
		};
		Runnable cancelled = new Runnable() {
			@Override
			public void run() {
				runs.add("cancelled");
			}
		};
		timer.scheduleSingleExecution(single, 100);
		timer.scheduleSingleExecution(cancelled, 100);
		// Cancelled before its 100 ms pass, so it never appears in runs.
		timer.cancelSingleExecution(cancelled);
		// First run at 200 ms, then every 200 ms.
		timer.scheduleRepeatExecution(new Runnable() {
			@Override
			public void run() {
				runs.add("repeat");
			}
		}, 200, 200);
		// idleFor moves the looper clock and runs all that falls due: the single task at 100 ms,
		// then repeats at 200, 400 and 600, three in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
		timer.cancelRepeatExecution();
		// A further second with nothing added shows that the cancel stopped the run due at 800 ms
		// and all later ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(List.of("single on main", "repeat", "repeat", "repeat"), runs);
	}

	@Test
	public void ownThreadTimerRunsOffTheMainThreadUntilQuit() throws Exception {
		// false gives the timer a looper thread of its own.
		HandlerTimer timer = new HandlerTimer(false);
		final CountDownLatch repeats = new CountDownLatch(2);
		// A one-slot array so the anonymous Runnable can store the thread it ran on.
		final Thread[] worker = new Thread[1];
		timer.scheduleRepeatExecution(new Runnable() {
			@Override
			public void run() {
				worker[0] = Thread.currentThread();
				repeats.countDown();
			}
		}, 10, 10);
		// The timer's delays follow the Android clock, which only the test moves on.
		for (int i = 0; i < 100 && !repeats.await(20, TimeUnit.MILLISECONDS); i++) {
			// Each pass moves the clock one period and then waits up to 20 ms; at most 100 passes
			// bound the wait near two seconds.
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
		}
		assertEquals(0, repeats.getCount());
		// Clears the pending tasks; quit then ends the looper so the worker thread can finish,
		// which join and isAlive check.
		timer.cancelAll();
		assertNotSame(Looper.getMainLooper().getThread(), worker[0]);
		timer.quit();
		// A bounded join, so a thread that never ends fails the assertion instead of hanging the
		// run.
		worker[0].join(5000);
		assertFalse(worker[0].isAlive());
	}

	@Test
	public void cacheCleanUpDeletesOnlyOldFilesOfThatCache() throws Exception {
		File logos = new File(context.getCacheDir(), "channel_logo");
		File episodes = new File(context.getCacheDir(), "episode_detail");
		logos.mkdirs();
		episodes.mkdirs();
		// Five hours back is older than the limit below; the new logo is only one minute old.
		long fiveHoursAgo = System.currentTimeMillis() - 5 * 3600 * 1000L;
		File oldLogo = touch(new File(logos, "old"), fiveHoursAgo);
		File newLogo = touch(new File(logos, "new"), System.currentTimeMillis() - 60 * 1000L);
		File oldEpisode = touch(new File(episodes, "old"), fiveHoursAgo);

		// The limit is in seconds, 60*60*4 = 14400, four hours; only the named folder is scanned,
		// so the equally old episode file stays.
		CacheFileManager.deleteOutdateCache(context, "channel_logo", 60 * 60 * 4);
		assertFalse(oldLogo.exists());
		assertTrue(newLogo.exists());
		assertTrue(oldEpisode.exists());
	}

	@Test
	public void imageComesFromNetworkThenMemoryThenDiskAndARecycledRowKeepsItsOwn() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// a.png is 7 pixels wide and held back 300 ms; b.png is 9 wide and sent at once.
				boolean a = exchange.getRequestURI().getPath().equals("/a.png");
				byte[] png = png(a ? 7 : 9);
				try {
					Thread.sleep(a ? 300 : 0); // the first row's image arrives last
				} catch (InterruptedException e) {
				}
				// The length is sent up front and matches the bytes written after it.
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
				exchange.close();
			}
		});
		// A pool lets the slow a.png request and the b.png request be served together, so b can
		// finish first.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// Port 0 asked the OS for a free port; the real one is read back here.
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			ImageCacheParams params = new ImageCacheParams(context, "channel_logo");
			RemoteGroupImageLoader rows = new RemoteGroupImageLoader(new TradImageCacheHelper(params), new ListView(context));
			rows.setLoadingImage(context.getResources(), R.drawable.ic_launcher);
			ImageView row = new ImageView(context);
			rows.setRemoteImage(row, base + "/a.png", 0);
			// Before any download completes the row shows the loading drawable, whose width is
			// kept for a later comparison.
			int placeholder = width(row);
			// The same ImageView is handed a second URL; b.png arrives first and a.png 300 ms
			// later.
			rows.setRemoteImage(row, base + "/b.png", 5);
			waitFor(row, 9);
			// Waits past a.png's delay so its late result has time to land; the row must still
			// show b's width 9, not 7.
			Thread.sleep(600);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(9, width(row));
			// Stopped here so the loads below cannot reach the network.
			server.stop(0);

			// With the server gone, memory answers at once, then disk answers a new cache helper.
			ImageView other = new ImageView(context);
			rows.setRemoteImage(other, base + "/b.png", 0);
			// Checked with no wait or idle, so the memory hit must be set at once.
			assertEquals(9, width(other));
			RemoteSingleImageLoader fresh = new RemoteSingleImageLoader(context, new TradImageCacheHelper(params));
			fresh.setLoadingImage(context.getResources(), R.drawable.ic_launcher);
			ImageView detail = new ImageView(context);
			fresh.setRemoteImage(detail, base + "/b.png", 0, null);
			// The disk read is not immediate: the placeholder shows first, then waitFor sees width
			// 9 with the server down.
			assertEquals(placeholder, width(detail));
			waitFor(detail, 9);
		} finally {
			server.stop(0);
		}
	}

	private static File touch(File file, long time) throws Exception {
		file.createNewFile();
		file.setLastModified(time);
		return file;
	}

	/**
	 * An all-black RGB image of the given width and height 4, encoded as PNG; only the width tells
	 * images apart.
	 */
	private static byte[] png(int width) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static int width(ImageView view) {
		// Casts to BitmapDrawable, which both the placeholder and the loaded images must be.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private static void waitFor(ImageView view, int width) throws InterruptedException {
		// Up to 100 tries 50 ms apart, about five seconds, idling the main looper each time so
		// queued main-thread work runs.
		for (int i = 0; i < 100 && width(view) != width; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(width, width(view));
	}
}
