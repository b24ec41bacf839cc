/*
 * Drives the app's Live tab end to end under Robolectric: each test starts MainActivity through
 * AppRun, waits for the seven-row channel list, then taps a row to open LiveDetailFragment and
 * inspects its views, its player and the dialogs it raises. The private helpers share the
 * controller, activity, list and detail fields, so start() must run before row() or open(), and
 * open() before player() or view(). Time moves by idling the main looper rather than by waiting,
 * so countdowns, watermarks and prompts are checked at exact seconds. Some tests change the
 * backend data through AppRun.data, and the backend.data system property is cleared after each
 * test.
 */
package com.obmemex.HKTnowplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.fragment.LiveDetailFragment;
import com.obmemex.HKTnowplayer.fragment.SettingFragment;
import com.obmemex.HKTnowplayer.nxpplayer.NXPPlayerWrapper;
import com.obmemex.HKTnowplayer.service.ProxyServerControl;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The Live tab (jobs A5–A8), from the app's start against the stand-in on Wi-Fi: list, detail and guide, watching, sharing. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Set by start(); the lifecycle controller lets a test pause and resume the activity so the
     * list reloads.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView channels;
    /**
     * Set by open() to the fragment on screen after a row is tapped; player() and view() read it,
     * so calling them before open() throws a NullPointerException.
     */
    private LiveDetailFragment detail;

    @After
    public void standardData() {
        // System properties are shared by the whole JVM, so clearing this one keeps a value set in
        // one test from being seen by the next.
        System.clearProperty("backend.data");
    }

    private void start() throws Exception {
        controller = AppRun.start(new Intent());
        main = controller.get();
        // Found on the first screen's view, which must be the channel list for this lookup to
        // succeed.
        channels = AppRun.current(main).getView().findViewById(R.id.channel_listview);
        // Seven is the row count once channels have loaded, genre headers included; rows 0 and 3
        // are headers and row 4 is a channel, as the first test checks.
        assertTrue(AppRun.until(() -> channels.getCount() == 7));
    }

    /** The list's row at that position, as the adapter makes it. */
    private View row(int position) {
        // A null convertView makes the adapter build a fresh row, so each call reflects the
        // adapter's current data.
        return channels.getAdapter().getView(position, null, channels);
    }

    /** Taps the channel at that row of the list; its detail screen is open. */
    private View open(int row) {
        // Clicks by position with no view; idling the looper lets the fragment transaction commit,
        // so the current fragment is the detail screen before it is cast.
        channels.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        detail = (LiveDetailFragment) AppRun.current(main);
        return detail.getView();
    }

    private NXPPlayerWrapper player() {
        // Reads the fragment's private player field by reflection, since the test needs the
        // player's state and tracks.
        return ReflectionHelpers.getField(detail, "player");
    }

    private View view(int id) {
        return detail.getView().findViewById(id);
    }

    /** Whether the image shows a picture read from the image cache, not the placeholder. */
    private static boolean loaded(ImageView image) {
        // Robolectric records the file path a bitmap was decoded from; a BitmapDrawable with no
        // such path, such as one made from a resource, does not count as loaded.
        return image.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath() != null;
    }

    private static AlertDialog dialog() {
        // Returns whichever AlertDialog was shown last, which may already be dismissed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by that many seconds and runs every task falling due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void touch(View view) {
        // Only ACTION_DOWN is dispatched, at (1,1) with times of 0; the assertions after each
        // touch rely on the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** The accelerometer reads gravity along x (device on its side) or y (upright). */
    private static void turn(SensorManager sensors, float x, float y) {
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Standard gravity on x and zero on y reads as a device lying on its side; the reverse
        // reads as upright.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, y, 0 }).build());
    }

    /** The proxy pool's answer to another device of the same customer. */
    private static String otherDevice(String action) throws Exception {
        // Calls the proxy pool directly as a second device, so the test can see whether the app's
        // token is still held.
        return AppRun.get("https://proxy.example/proxy/pool/" + action);
    }

    /** Gives back the token in the pool's answer to the other device. */
    private static void release(String answer) throws Exception {
        // The regex captures the tokenId value and replaces the whole answer with it: an answer
        // containing "tokenId": "abc" sends tokenId=abc. If nothing matches, replaceAll returns
        // the answer unchanged.
        otherDevice("termToken.action?tokenId=" + answer.replaceAll(".*\"tokenId\":\\s*\"([^\"]+)\".*", "$1"));
    }

    @Test
    public void channelListShowsGenresChannelsLogosAndWhatIsOnNowAndReloadsOnResume() throws Exception {
        start();
        assertEquals(Arrays.asList("News"), AppRun.texts(row(0)));
        assertEquals(Arrays.asList("Entertainment"), AppRun.texts(row(3)));
        View familyFun = row(4);
        // The timeline is start and end as HH:mm joined by " - ", for example "13:00 - 19:00".
        String[] times = AppRun.text(familyFun, R.id.live_list_item_timeline).split(" - ");
        // LocalTime's text begins with HH:mm, so its first five characters compare as strings in
        // time order with the zero-padded times.
        String now = LocalTime.now().toString().substring(0, 5);
        // The programme must have started and not yet ended; an end of 00:00 means midnight, so
        // "19:00 - 00:00" holds at 21:30 even though "21:30" sorts after "00:00".
        assertTrue(times[0].compareTo(now) <= 0 && (now.compareTo(times[1]) < 0 || times[1].equals("00:00")));
        assertTrue(Arrays.asList("Replay Hour", "Cartoon Morning", "Cooking Together", "Family Quiz").contains(AppRun.text(familyFun, R.id.live_list_item_title)));
        assertTrue(AppRun.until(() -> loaded(familyFun.findViewById(R.id.live_channel_list_image))));

        // Rewrites the schedule so channel 201 has one entry at 00:00 and channel 202 has none;
        // the pause and resume that follow must make the list read it again.
        AppRun.data("schedule.json", "\"201\": .*\\]\\],\n \"202\": .*\\]\\]", "\"201\": [[\"00:00\", \"All Day Fun\"]],\n \"202\": []");
        controller.pause().resume();
        assertTrue(AppRun.until(() -> AppRun.texts(row(4)).equals(Arrays.asList("All Day Fun", "00:00 - 00:00"))));
        // Rendering row 5 into the view made for row 4 checks that the adapter clears the
        // programme texts rather than leaving "All Day Fun" from the reused view.
        assertEquals("nothing on air: a recycled row keeps no programme", Arrays.asList(), AppRun.texts(channels.getAdapter().getView(5, row(4), channels)));
    }

    @Test
    public void channelDetailShowsItsInfoAndTheGuideScrolledToNow() throws Exception {
        start();
        // The row's title and timeline are read first so the detail and guide can be checked
        // against whatever is on now, which depends on the clock.
        List<String> row = AppRun.texts(row(4));
        View info = open(4);
        assertEquals(Arrays.asList("Family Fun", row.get(0), row.get(1)), Arrays.asList(AppRun.text(info, R.id.live_info_channel_name),
                AppRun.text(info, R.id.live_info_channel_title), AppRun.text(info, R.id.live_info_channel_timeline)));
        assertTrue(AppRun.until(() -> loaded(info.findViewById(R.id.live_info_channel_logo))));

        view(R.id.live_epg_btn).performClick();
        idle(1);
        assertEquals(View.VISIBLE, view(R.id.live_epg_tab).getVisibility());
        assertEquals(View.GONE, view(R.id.live_info_tab).getVisibility());
        ListView guide = (ListView) view(R.id.live_epg_listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < guide.getCount(); i++) {
            // Each guide row's texts are joined with spaces, giving a header such as Today or an
            // entry such as 07:00 Cartoon Morning.
            rows.add(String.join(" ", AppRun.texts(guide.getAdapter().getView(i, null, guide))));
        }
        List<String> day = Arrays.asList("00:00 Replay Hour", "07:00 Cartoon Morning", "13:00 Cooking Together", "19:00 Family Quiz");
        List<String> expected = new ArrayList<String>(Arrays.asList("Today"));
        expected.addAll(day);
        expected.add("Tomorrow");
        expected.addAll(day);
        // Both days carry the same four programmes under a Today and a Tomorrow header, ten rows
        // in all.
        assertEquals(expected, rows);
        // The selection counts the Today header: if 13:00 Cooking Together is on now, its index in
        // day is 2 and the guide must be scrolled to position 3.
        assertEquals(1 + day.indexOf(row.get(1).substring(0, 5) + " " + row.get(0)), guide.getSelectedItemPosition());
    }

    @Test
    public void watchingPlaysThePreRollThenTheChannelWithItsControls() throws Exception {
        start();
        SensorManager sensors = main.getSystemService(SensorManager.class);
        // No accelerometer exists by default, so one is added before the detail screen looks for
        // it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open(4);
        // The loading icon must appear while the stream is prepared and become invisible once
        // playback starts.
        assertTrue(AppRun.until(() -> view(R.id.playerLoadingIcon).getVisibility() == View.VISIBLE));
        assertTrue(AppRun.until(() -> player().isPlaying()));
        assertEquals(View.INVISIBLE, view(R.id.playerLoadingIcon).getVisibility());

        // The pre-roll, its link and the skip countdown; then the channel.
        assertEquals("Fizz Cola https://static.example/promo/fizz", AppRun.text(view(R.id.targetVideoOverlay), R.id.target_adurl));
        // After one second the countdown reads 4 s with the button disabled; five more seconds,
        // six in all, bring it to Skip and enable it.
        idle(1);
        TextView skip = (TextView) view(R.id.target_skipbutton);
        assertEquals("Skip in 4 s", skip.getText().toString());
        assertFalse(skip.isEnabled());
        idle(5);
        assertEquals("Skip", skip.getText().toString());
        assertTrue(skip.isEnabled());
        skip.performClick();
        // Skipping moves playback from the pre-roll to channel 201's stream, and the overlay with
        // the pre-roll's link is hidden.
        assertTrue(AppRun.until(() -> player().isPlaying() && player().getCurrentPlayUri().equals("https://media.example/live/201/index.m3u8")));
        assertEquals(View.GONE, view(R.id.targetVideoOverlay).getVisibility());

        // One watermark for 5 s every 10 min.
        int[] marks = { R.id.watermark_1, R.id.watermark_2, R.id.watermark_3, R.id.watermark_4 };
        // Exactly one of the four watermark positions is visible, and five seconds later none is.
        int shown = 0;
        for (int id : marks) {
            shown += view(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        idle(5);
        for (int id : marks) {
            assertEquals(View.GONE, view(id).getVisibility());
        }

        // Pause by a tap on the picture, resume by the play button.
        touch(view(R.id.live_video_surface));
        assertFalse(player().isPlaying());
        // The wake lock follows play state: released on pause, held again once the play button
        // resumes.
        assertFalse("the screen may sleep while paused", ShadowPowerManager.getLatestWakeLock().isHeld());
        view(R.id.live_play_btn).performClick();
        assertTrue(player().isPlaying());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Full screen by the button, back by Back; by turning the device and back.
        view(R.id.live_player_fullscreen).performClick();
        // Full screen requests landscape and hides the lower panel; Back then returns to portrait
        // and shows it again instead of leaving the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.GONE, view(R.id.live_detail_bottom_layout).getVisibility());
        main.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(View.VISIBLE, view(R.id.live_detail_bottom_layout).getVisibility());
        // Turning the device on its side has the same effect as the full-screen button.
        turn(sensors, SensorManager.GRAVITY_EARTH, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.GONE, view(R.id.live_detail_bottom_layout).getVisibility());

        // In full screen a tap brings the toolbar; its audio button offers the stream's two tracks.
        touch(view(R.id.live_video_surface));
        // In full screen a tap on the picture shows the toolbar, unlike the earlier tap in
        // portrait, which paused.
        assertEquals(View.VISIBLE, view(R.id.popupTool).getVisibility());
        view(R.id.multiaudio).performClick();
        AlertDialog audio = dialog();
        // The dialog's texts read in layout order: title, one radio button per audio track, then
        // the Done button.
        assertEquals(Arrays.asList("Audio", "Cantonese", "English", "Done"), AppRun.texts(audio.getWindow().getDecorView()));
        ((RadioGroup) audio.findViewById(R.id.audioRadioGroup)).getChildAt(1).performClick();
        // Confirming the second track makes the player switch; playback must be running again with
        // track index 1 selected.
        audio.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.until(() -> player().isPlaying()));
        assertTrue(player().getMediaPlayer().getAudioTracks()[1].IsSelected());

        turn(sensors, 0, SensorManager.GRAVITY_EARTH);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // Chosen while paused: the stream is ready again with that track, and one tap on Play plays it.
        touch(view(R.id.live_video_surface));
        // The tap before this pauses; choosing track 0 while paused must leave the stream prepared
        // but not playing.
        view(R.id.multiaudio).performClick();
        ((RadioGroup) dialog().findViewById(R.id.audioRadioGroup)).getChildAt(0).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // canPause turning true shows the stream is prepared again, yet it must stay paused until
        // the play button is pressed once.
        assertTrue(AppRun.until(() -> player().canPause()));
        assertFalse(player().isPlaying());
        view(R.id.live_play_btn).performClick();
        assertTrue(player().isPlaying());
        assertTrue(player().getMediaPlayer().getAudioTracks()[0].IsSelected());
    }

    @Test
    public void longPlayPromptHdmiAndMobileDataGuardTheStream() throws Exception {
        // Sets longPlayPrompt to 60000 ms, so the still-watching prompt falls due after one minute
        // of play.
        AppRun.data("app.json", "\"longPlayPrompt\": \\d+", "\"longPlayPrompt\": 60000");
        start();
        open(4);
        assertTrue(AppRun.until(() -> player().isPlaying()));
        // Six seconds run out the pre-roll's skip countdown so the skip button can be clicked.
        idle(6);
        view(R.id.target_skipbutton).performClick();
        assertTrue(AppRun.until(() -> player().isPlaying() && player().getCurrentPlayUri().endsWith("/live/201/index.m3u8")));
        idle(60);
        assertEquals("Still watching?", shadowOf(dialog()).getTitle().toString());
        // Counts still-watching dialogs that are showing; exactly one means the pre-roll and the
        // channel did not each start their own timer.
        assertEquals("one prompt after pre-roll and channel", 1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d instanceof AlertDialog && "Still watching?".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
        assertTrue(player().isPlaying());
        // A second minute with no answer must pause playback and dismiss the prompt.
        idle(60);
        assertFalse("not answered: paused", player().isPlaying());
        assertFalse(dialog().isShowing());

        view(R.id.live_play_btn).performClick();
        assertTrue(player().isPlaying());
        // An HDMI_PLUGGED broadcast with state true must pause play and show the HDMI message.
        main.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        ShadowLooper.idleMainLooper();
        assertFalse(player().isPlaying());
        assertEquals(main.getString(R.string.error_alert_hdmi_message), AppRun.message(dialog()));

        main.onBackPressed();
        // Makes the active network mobile data; opening a channel must then ask first and create
        // no media player.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        open(4);
        assertEquals("Mobile Data", shadowOf(dialog()).getTitle().toString());
        assertEquals(main.getString(R.string.setting_enable_3g_checkou_prompt_message), AppRun.message(dialog()));
        assertTrue(player().getMediaPlayer() == null);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("go to settings", AppRun.until(() -> AppRun.current(main) instanceof SettingFragment && !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void concurrencyTokenIsTakenWhilePlayingAndGivenBackOnLeaving() throws Exception {
        start();
        // custId is 50000000 plus the clock's nanoseconds modulo ten million, so it always has
        // eight digits and differs between runs; a remainder of 1234567 gives 51234567.
        String acquire = "acquireToken.action?poolType=live-102&custId=" + (50000000 + System.nanoTime() % 10000000);
        // The last eight characters are exactly that custId, which the app is given so it and the
        // second device act as the same customer.
        AppRun.activated(acquire.substring(acquire.length() - 8));
        open(2);
        assertTrue(AppRun.until(() -> player().isPlaying()));
        // While the app plays, it holds the pool's token, so a second acquire for that customer
        // gets EXCEED_LIMIT.
        assertTrue(otherDevice(acquire).contains("EXCEED_LIMIT"));
        main.onBackPressed();
        String[] other = new String[1];
        // Leaving the screen gives the token back; the second device retries until it succeeds,
        // and its answer is kept for release.
        assertTrue(AppRun.until(() -> (other[0] = otherDevice(acquire)).contains("SUCCESS")));
        try {
            open(2);
            // The second device now holds the token, so the app must refuse to play and show the
            // concurrent-play error.
            assertTrue(AppRun.until(() -> dialog().isShowing() && AppRun.message(dialog()).equals(main.getString(R.string.error_concurrent_play))));
            assertFalse(player().isPlaying());
        } finally {
            // The second device's token goes back even if an assertion above fails, so the pool is
            // not left full for the steps below.
            release(other[0]);
        }

        // Left while a token was still being acquired: it goes back as it arrives.
        ShadowLooper.idleMainLooper();
        // The acquire and terminate calls come back to back, so the terminate is made while the
        // acquire is still in flight.
        ProxyServerControl.getInstance().acquireToken(true);
        ProxyServerControl.getInstance().terminateToken();
        // The acquire's answer is posted to the main looper first; running it lets the pending
        // terminate give the token back, whose answer is queued next.
        assertTrue("acquired", answerQueued());
        ShadowLooper.idleMainLooper();
        assertTrue("given back", answerQueued());
        ShadowLooper.idleMainLooper();
        String again = otherDevice(acquire);
        assertTrue(again, again.contains("SUCCESS"));
        release(again);
    }

    /** Waits, without running the main looper, until an answer is queued for it. */
    private static boolean answerQueued() throws Exception {
        // Polls at most 500 times, 20 ms apart, about ten seconds, while the main looper has
        // nothing queued; the looper is only inspected, never run.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    @Test
    public void cityNewsPlaysAndARefusedCheckoutShowsTheGeneralError() throws Exception {
        start();
        open(1);
        // Row 1's channel must play normally before the data change below.
        assertTrue(AppRun.until(() -> player().isPlaying()));
        main.onBackPressed();

        // Changing channel id 201 to 299 in live.json makes the checkout for row 4 refused, which
        // must produce the general error titled Error.
        AppRun.data("live.json", "\"id\": \"201\"", "\"id\": \"299\"");
        open(4);
        assertTrue(AppRun.until(() -> dialog().isShowing() && AppRun.message(dialog()).equals(main.getString(R.string.error_general_error))));
        assertEquals("Error", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void shareButtonOffersTheChannelsLinkWithItsText() throws Exception {
        start();
        open(4);
        view(R.id.live_share_btn).performClick();
        // The share button opens the share tab; its email entry starts a chooser wrapping a send
        // intent with the channel's name and link.
        assertEquals(View.VISIBLE, view(R.id.live_share_tab).getVisibility());
        view(R.id.live_detail_share_email).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share this link", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Family Fun"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Family Fun"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://redirect.tv-share.example/freetv/live/201/en"));
    }
}
