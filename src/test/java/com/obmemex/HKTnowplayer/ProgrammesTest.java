/*
 * Drives the Programs tab end to end: tests start MainActivity through AppRun, mostly open tab 1
 * and wait for its genre list, then tap down through genres, series, episodes and movie
 * categories, checking row texts, drawables and the ProgramHighlightPlayerActivity intents they
 * start. Player tests build that activity from the captured intent and steer playback through its
 * seek bar, buttons and dialogs while advancing the main looper's clock. The helpers look up lists
 * on whatever fragment is current, so each tap must let its transaction commit, which tap() and
 * choose() do by idling. The backend.data system property is cleared after each test.
 */
package com.obmemex.HKTnowplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.fragment.MovieSubCatFragment;
import com.obmemex.HKTnowplayer.fragment.ProgramCatagoryFragment;
import com.obmemex.HKTnowplayer.fragment.ProgramHighlightFragment;
import com.obmemex.HKTnowplayer.nxpplayer.NXPPlayerWrapper;
import com.obmemex.gz.widget.Pinterest;
import com.viaccessorca.voplayer.VOSubtitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The Programs tab (jobs A9–A14), from SplashActivity against the stand-in on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammesTest {

    @After
    public void standardData() {
        // The property is JVM-wide, so clearing it keeps data changes made in one test from
        // reaching the next.
        System.clearProperty("backend.data");
    }

    /** The Programs tab once its genres are listed. */
    private static MainActivity programs() throws Exception {
        MainActivity main = AppRun.start(new Intent()).get();
        // Tab index 1 is Programs; rows() is called here only to wait for the genre list to fill,
        // and its result is dropped.
        AppRun.tab(main, 1).performClick();
        rows(main, R.id.vod_genre_list);
        return main;
    }

    /** The rows' texts of the list with that id on the current screen, once it has rows. */
    private static List<String> rows(MainActivity main, int id) throws Exception {
        // Looks the list up on the current fragment's view, so the screen holding that id must
        // already be showing.
        ListView list = AppRun.current(main).getView().findViewById(id);
        // The result of AppRun.until is not asserted; if the list never fills, the loop below
        // yields an empty list and the caller's comparison fails instead.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<String>();
        // The adapter is checked for null on each pass; each row's texts are joined with spaces,
        // as in "Episode 3 (Coming soon)".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", AppRun.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static void tap(MainActivity main, int id, int row) {
        ListView list = AppRun.current(main).getView().findViewById(id);
        // Unlike LiveTest's open(), the freshly built row view is passed as the clicked view;
        // idling then commits the screen the click opens.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the sub-category at that place in the button's chooser. */
    private static void choose(View button, int which) {
        button.performClick();
        // Picks by position in the chooser dialog's list, 0 being the first sub-category.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void genresLeaveOutFilteredSeriesAndTheCategoryChoosesItsSubCategory() throws Exception {
        MainActivity main = programs();
        assertEquals(Arrays.asList("Drama", "Kids", "Movies"), rows(main, R.id.vod_genre_list));
        tap(main, R.id.vod_genre_list, 0);
        assertTrue(AppRun.current(main) instanceof ProgramCatagoryFragment);
        Button chooser = AppRun.current(main).getView().findViewById(R.id.genre_sub_cat_bt);
        // The category opens on its first sub-category, whose programmes are listed until the
        // chooser picks another.
        assertEquals("Local Drama", chooser.getText().toString());
        assertEquals(Arrays.asList("Harbour Lights", "City Beat"), rows(main, R.id.vod_program_list));
        choose(chooser, 1);
        assertEquals("Asian Drama", chooser.getText().toString());
        assertEquals(Arrays.asList("Night Market"), rows(main, R.id.vod_program_list));
    }

    @Test
    public void seriesListsItsEpisodesAndAnOnAirOneChecksOutIntoThePlayer() throws Exception {
        MainActivity main = programs();
        tap(main, R.id.vod_genre_list, 0);
        tap(main, R.id.vod_program_list, 0);
        View page = AppRun.current(main).getView();
        // The page's texts run: title, synopsis, then each episode, one not yet on air being
        // marked Coming soon.
        assertEquals(Arrays.asList("Harbour Lights", "Two families share a ferry pier.", "Episode 1", "Episode 2", "Episode 3 (Coming soon)"),
                AppRun.texts(page));
        ListView list = page.findViewById(R.id.vod_episode_list);
        View onAir = list.getAdapter().getView(0, null, list), soon = list.getAdapter().getView(2, null, list);
        // The on-air episode shows the PG classification icon; the coming-soon one shows a dimmed
        // play button and a title in another colour.
        assertEquals(R.drawable.class_pg, shadowOf(((ImageView) onAir.findViewById(R.id.classification)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_play_dim, shadowOf(((ImageView) soon.findViewById(R.id.play_button)).getDrawable()).getCreatedFromResId());
        assertNotEquals(((TextView) onAir.findViewById(R.id.episodeTitle)).getCurrentTextColor(), ((TextView) soon.findViewById(R.id.episodeTitle)).getCurrentTextColor());
        // Keeps the latest dialog so the tap on the coming-soon episode can be shown to raise
        // none.
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(main, R.id.vod_episode_list, 2);
        assertSame("no checkout", shown, ShadowDialog.getLatestDialog());
        tap(main, R.id.vod_episode_list, 0);
        // Tapping the on-air episode starts the player activity with the series and episode ids as
        // extras.
        Intent player = AppRun.started(ProgramHighlightPlayerActivity.class);
        assertEquals("S100 E1001", player.getStringExtra("category_id") + " " + player.getStringExtra("episode_id"));
    }

    @Test
    public void moviesGoThroughSubCategoriesAndTheirChooserToTheDetailWhichPlaysWhenPlayable() throws Exception {
        // Inserts an empty sub-category named Soon before mv-action; it must not appear among the
        // movie categories listed below.
        AppRun.data("vod.json", "\\{\"id\": \"mv-action\"", "{\"id\": \"mv-soon\", \"name\": \"Soon\", \"children\": []},\n    {\"id\": \"mv-action\"");
        MainActivity main = programs();
        tap(main, R.id.vod_genre_list, 2);
        assertEquals(Arrays.asList("Action", "Family"), rows(main, R.id.movie_root_cat_listview));
        tap(main, R.id.movie_root_cat_listview, 0);
        Button chooser = AppRun.current(main).getView().findViewById(R.id.movie_sub_cat_bt);
        assertEquals("New Releases", chooser.getText().toString());
        assertEquals(Arrays.asList("Rooftop Chase"), rows(main, R.id.movie_sub_cat_lv));
        choose(chooser, 1);
        assertEquals(Arrays.asList("Harbour Heist", "Last Ferry"), rows(main, R.id.movie_sub_cat_lv));
        // Last Ferry, the second movie, opens a detail whose play button is disabled.
        tap(main, R.id.movie_sub_cat_lv, 1);
        assertFalse(AppRun.current(main).getView().findViewById(R.id.playButton).isEnabled());
        main.onBackPressed();
        // After Back, the second sub-category is chosen again so that row 0 is Harbour Heist.
        choose(AppRun.current(main).getView().findViewById(R.id.movie_sub_cat_bt), 1);
        tap(main, R.id.movie_sub_cat_lv, 0);
        View page = AppRun.current(main).getView();
        // The detail's texts: title, classification text, running time, the Cast and Languages
        // headings with their values, then the synopsis.
        assertEquals(Arrays.asList("Harbour Heist", "Class IIB: not suitable for young persons and children", "92 min", "Cast", "Tom Ip",
                "Languages", "Cantonese", "A heist at dawn."), AppRun.texts(page));
        assertEquals(R.drawable.class_iib, shadowOf(((ImageView) page.findViewById(R.id.classImage)).getDrawable()).getCreatedFromResId());
        // performClick returns true only when a click listener ran, so the play button must be
        // wired.
        assertTrue(page.findViewById(R.id.playButton).performClick());
        Intent player = AppRun.started(ProgramHighlightPlayerActivity.class);
        assertEquals("C410 M4101", player.getStringExtra("category_id") + " " + player.getStringExtra("episode_id"));

        // A category whose only products are filtered out shows no chooser and no movies.
        MovieSubCatFragment adultsOnly = new MovieSubCatFragment();
        adultsOnly.setArguments(new Bundle());
        adultsOnly.getArguments().putString("nodeId", "late");
        main.pushFragment(adultsOnly);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, adultsOnly.getView().findViewById(R.id.movie_sub_cat_bt).getVisibility());
        assertEquals(0, ((ListView) adultsOnly.getView().findViewById(R.id.movie_sub_cat_lv)).getCount());

        // The pre-roll, then the movie, fail to load: the movie's failure is shown.
        AppRun.data("player.json", "\"targetVideo\": \\[", "\"targetVideo\": [{\"id\": \"AD7001\", \"audio\": [[\"C\"]]}, {\"id\": \"M4001\", \"audio\": [[\"C\"]]}, ");
        Robolectric.buildActivity(ProgramHighlightPlayerActivity.class, new Intent().putExtra("category_id", "C400").putExtra("episode_id", "M4001")).setup();
        assertTrue(AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && AppRun.message(ShadowAlertDialog.getLatestAlertDialog()).equals(main.getString(R.string.error_general_error) + "(10007)")));
    }

    @Test
    public void playerShowsTimesSeeksPausesResizesSwitchesSubtitlesAndEndsWithExit() throws Exception {
        MainActivity main = programs();
        tap(main, R.id.vod_genre_list, 0);
        tap(main, R.id.vod_program_list, 0);
        tap(main, R.id.vod_episode_list, 0);
        // Builds the player from the intent the episode tap started, then reads the private player
        // field of the fragment in player_container.
        ProgramHighlightPlayerActivity activity = Robolectric.buildActivity(ProgramHighlightPlayerActivity.class, AppRun.started(ProgramHighlightPlayerActivity.class)).setup().get();
        NXPPlayerWrapper player = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.player_container), "player");
        TextView now = activity.findViewById(R.id.popup_tv_currentprogress), total = activity.findViewById(R.id.popup_tv_totalprogress);
        // The total reading " / 45:00" and the audio button becoming enabled show the 45-minute
        // episode is ready.
        assertTrue(AppRun.until(() -> " / 45:00".equals(total.getText().toString()) && activity.findViewById(R.id.multiaudio).isEnabled()));
        SeekBar bar = activity.findViewById(R.id.popupTool_seekbar);
        // 120000 ms is two minutes; ending the drag seeks there, and two seconds of looper time
        // later the clock reads 02:02.
        bar.setProgress(120000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("02:02", now.getText().toString());
        assertEquals("English is on", "Episode 1 (3)", player.getMediaPlayer().getSubtitle(0).getText());

        ImageButton play = activity.findViewById(R.id.popupTool_play);
        // Pausing freezes the clock: three more seconds leave it at 02:02, and the button shows
        // the play icon.
        play.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("02:02", now.getText().toString());
        assertEquals(R.drawable.selector_playerbar_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.isPlaying());

        View surface = activity.findViewById(R.id.live_video_surface);
        // The picture's fitted height is kept so leaving full screen can be shown to change it to
        // MATCH_PARENT.
        int fitted = surface.getLayoutParams().height;
        activity.findViewById(R.id.popupTool_exit_fullscreen).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().height);
        assertNotEquals(fitted, surface.getLayoutParams().height);

        // Runs the subtitle dialog twice: choice 2 is Chinese and choice 0 is Off.
        for (int choice : new int[] { 2, 0 }) {
            activity.findViewById(R.id.multiaudio).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            RadioGroup subtitles = dialog.findViewById(R.id.subtitleRadioGroup);
            assertEquals(Arrays.asList("Off", "English", "Chinese"), AppRun.texts(subtitles));
            ((RadioButton) subtitles.getChildAt(choice)).performClick();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Seeking to 180000 ms, three minutes, lands on a cue: Chinese gives its text, Off
            // gives no cue at all.
            player.getMediaPlayer().seekTo(180000);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            VOSubtitle cue = player.getMediaPlayer().getSubtitle(0);
            assertEquals(choice == 2 ? "第1集 (4)" : null, cue == null ? null : cue.getText());
        }

        // 45 * 60000 - 1000 is 2699000 ms, one second before the end at 44:59; two seconds later
        // the end has passed and the end dialog shows.
        bar.setProgress(45 * 60000 - 1000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have reached the end of this programme.", ((TextView) end.findViewById(android.R.id.message)).getText().toString());
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing the end dialog's OK button must finish the player activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedHighlightEpisodeShowsItsDetailPlaysAndItsButtonsPlayAndShare() throws Exception {
        // An episode_id extra on the starting intent opens that episode's detail and starts its
        // player at once.
        MainActivity main = AppRun.start(new Intent().putExtra("episode_id", "E1101")).get();
        View page = AppRun.current(main).getView();
        assertEquals(Arrays.asList("Week 1", "Class I: suitable for all ages", "The week in the city."), AppRun.texts(page));
        assertEquals(R.drawable.class_i_small, shadowOf(((ImageView) page.findViewById(R.id.episode_detail_class)).getDrawable()).getCreatedFromResId());
        Intent auto = AppRun.started(ProgramHighlightPlayerActivity.class);
        // The automatic start carries no category_id extra, only the episode.
        assertEquals(null, auto.getStringExtra("category_id"));
        ProgramHighlightPlayerActivity activity = Robolectric.buildActivity(ProgramHighlightPlayerActivity.class, auto).setup().get();
        TextView total = activity.findViewById(R.id.popup_tv_totalprogress);
        assertTrue("plays", AppRun.until(() -> " / 01:00".equals(total.getText().toString())));

        page.findViewById(R.id.episode_detail_play).performClick();
        assertEquals("E1101", AppRun.started(ProgramHighlightPlayerActivity.class).getStringExtra("episode_id"));
        // The share button is reached through MainActivity, and its chooser is started on the
        // application rather than the activity.
        main.getProgramDetailShareButton().performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text names the episode in 《》 and ends with a share link built from series S110 and
        // episode E1101.
        assertTrue(text, text.contains("《Week 1》for Free: http://redirect.tv-share.example/freetv/program/S110/E1101/en"));
    }

    /** Touches the item: down, then after that long over the parts with those tags in turn (if any), and up. */
    private static void press(View item, long ms, String... tags) {
        long t = SystemClock.uptimeMillis();
        // Down lands at (10,10) inside the item; idling ms milliseconds lets a long-press timer
        // fire when ms is long enough.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        int[] at = { 10, 10 }, part = new int[2], whole = new int[2];
        for (String tag : tags) {
            // Each tag's centre is taken relative to the item: a part at window (110,300), 40 by
            // 20, inside an item at (100,200) gives (30,110).
            item.findViewWithTag(tag).getLocationInWindow(part);
            item.getLocationInWindow(whole);
            at = new int[] { part[0] - whole[0] + item.findViewWithTag(tag).getWidth() / 2, part[1] - whole[1] + item.findViewWithTag(tag).getHeight() / 2 };
            t = SystemClock.uptimeMillis();
            item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0], at[1], 0));
        }
        // Up is sent where the last move ended, or at (10,10) with no tags, so press(item, 0) is a
        // plain tap.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // One second of looper time lets the resulting click or menu action run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void highlightWaterfallHasTwoColumnsPagesOnScrollOpensOnTapAndOffersPlayAndShareOnLongPress() throws Exception {
        MainActivity main = programs();
        // Pushes the highlight screen over the Programs tab and gives it a second to lay out.
        main.pushFragment(new ProgramHighlightFragment());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Pinterest waterfall = AppRun.current(main).getView().findViewById(R.id.waterfall);
        ViewGroup columns = (ViewGroup) waterfall.getChildAt(0), left = (ViewGroup) columns.getChildAt(0), right = (ViewGroup) columns.getChildAt(1);
        assertEquals("two columns of a page of 14", Arrays.asList(2, 7, 7), Arrays.asList(columns.getChildCount(), left.getChildCount(), right.getChildCount()));
        // Scrolling until the columns' bottom meets the view's bottom loads the next page; the
        // count rising from 14 to 17 shows three more items arrived.
        waterfall.scrollTo(0, columns.getHeight() - waterfall.getHeight());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("the next page", 17, left.getChildCount() + right.getChildCount());

        ViewGroup first = (ViewGroup) left.getChildAt(0);
        assertEquals(Arrays.asList("Episode 3", "Harbour Lights"), AppRun.texts(first));
        // Held 700 ms, long enough for a long press, then released over the play button.
        press(first, 700, "playbtn");
        Intent play = AppRun.started(ProgramHighlightPlayerActivity.class);
        assertEquals("newest first", "E1003", play.getStringExtra("episode_id"));
        Robolectric.buildActivity(ProgramHighlightPlayerActivity.class, play).setup();
        assertTrue("not on air yet: refused", AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && AppRun.message(ShadowAlertDialog.getLatestAlertDialog()).equals(main.getString(R.string.error_general_error))));
        // Long press, slide over the play button onto the share button and release, which starts a
        // share chooser for E1003.
        press(first, 700, "playbtn", "share_all");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("/program/S100/E1003/en"));
        // A zero-length press is a tap, which opens the episode's detail.
        press(first, 0);
        assertEquals(Arrays.asList("Episode 3", "Two families share a ferry pier."), AppRun.texts(AppRun.current(main).getView()));
    }
}
