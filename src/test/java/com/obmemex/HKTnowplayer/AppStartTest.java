/*
 * Each test launches the app through AppRun.start, which opens SplashActivity and returns the
 * MainActivity it starts once its tab bar has buttons; the test then checks tabs, banner, dialogs
 * and server counters. Counters are read before the start and polled until they grow, so hits left
 * by earlier tests do not matter. A test that swaps the server data with AppRun.data clears the
 * backend.data property in a finally block, so a failure there still leaves later tests on the
 * default data.
 */
package com.obmemex.HKTnowplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.fragment.LiveDetailFragment;
import com.obmemex.HKTnowplayer.fragment.LiveFragment;
import com.obmemex.HKTnowplayer.fragment.ProgramGenreFragment;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.android.ad.AdSplashDialog;
import com.obmemex.nmal.model.LiveCatalog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The app's start and shell (jobs A1–A4, A24), launched from SplashActivity against the stand-in on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Reads one page's hit counter from the pixel counter URL; a page that was never hit gives 0,
     * through optLong.
     */
    private static long hits(String page) throws Exception {
        return AppRun.count("https://pixel.example/hits", page);
    }

    /**
     * Only VISIBLE counts as showing, so a banner that is GONE or INVISIBLE both count as hidden.
     */
    private static boolean banner(MainActivity main) {
        return main.findViewById(R.id.ad_banner_out_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * Polls until a showing alert dialog exists, then checks its title, so any other dialog fails
     * the test here instead of in the caller's button clicks.
     */
    private static AlertDialog terms() throws Exception {
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms and Conditions", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void tabsFollowTheConfigFirstOpenAndPressesAreCounted() throws Exception {
        long live = hits("NHHKLive");
        MainActivity main = AppRun.start(new Intent()).get();
        ViewGroup bar = main.findViewById(R.id.tab_bar);
        List<String> titles = new ArrayList<String>();
        // Expected icon resource for each tab place; only the first uses its active icon, because
        // Live is the tab selected on open.
        int[] icons = { R.drawable.live_active, R.drawable.programs, R.drawable.related_app, R.drawable.userguide, R.drawable.setting };
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) bar.getChildAt(i).findViewById(R.id.tab_item_tv)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) bar.getChildAt(i).findViewById(R.id.tab_item_iv)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList("Live", "Programs", "Related Apps", "Service Notice", "Settings"), titles);
        // The selected tab's label is coloured differently from an unselected one.
        assertNotEquals(((TextView) bar.getChildAt(0).findViewById(R.id.tab_item_tv)).getCurrentTextColor(),
                ((TextView) bar.getChildAt(1).findViewById(R.id.tab_item_tv)).getCurrentTextColor());
        assertTrue(AppRun.current(main) instanceof LiveFragment);
        // The page hit is sent in the background, so the counter is polled rather than read once.
        assertTrue(AppRun.until(() -> hits("NHHKLive") > live));

        AppRun.tab(main, 1).performClick();
        assertTrue(AppRun.current(main) instanceof ProgramGenreFragment);
    }

    @Test
    public void tabsKeepTheirScreensBackPopsThenLeavesBannerOnLiveRootLandscapeFullScreenDataRefreshedCacheCleanedOnExit() throws Exception {
        ActivityController<MainActivity> controller = AppRun.start(new Intent());
        MainActivity main = controller.get();
        Fragment live = AppRun.current(main);
        assertTrue(banner(main));
        ListView channels = live.getView().findViewById(R.id.channel_listview);
        assertTrue(AppRun.until(() -> channels.getCount() > 1));
        // Position 1 is the second channel, which is why the list must first hold more than one
        // row.
        channels.getOnItemClickListener().onItemClick(channels, null, 1, 1);
        // Idling lets the fragment transaction that pushes the detail screen commit before the
        // current fragment is read.
        ShadowLooper.idleMainLooper();
        assertTrue(AppRun.current(main) instanceof LiveDetailFragment);
        assertFalse(banner(main));
        AppRun.tab(main, 1).performClick();
        assertFalse(banner(main));
        AppRun.tab(main, 0).performClick();
        // Going back to the first tab shows the very same LiveFragment instance, not a new one,
        // and the banner comes back with it.
        assertSame(live, AppRun.current(main));
        assertTrue(banner(main));

        channels.getOnItemClickListener().onItemClick(channels, null, 1, 1);
        // With a detail screen pushed, back pops it instead of leaving the activity.
        main.onBackPressed();
        assertSame(live, AppRun.current(main));
        assertTrue(banner(main));

        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // controller.get would return a new activity if the change recreated it; the same instance
        // shows MainActivity handles the change itself.
        assertSame("handled by the screen itself", main, controller.get());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The screens' own config downloads of the old data are answered before the data changes.
        assertTrue(AppRun.until(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
        // Runs the finished tasks' main-thread callbacks before the data swap, so none of them
        // reads the changed data.
        ShadowLooper.idleMainLooper();
        AppRun.data("live.json", "City News", "City Newsroom");
        try {
            // The handler inside the ht field runs the periodic refresh; idling its looper for 4
            // hours runs every message delayed up to then.
            Handler timer = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "ht"), "mHandler");
            shadowOf(timer.getLooper()).idleFor(Duration.ofHours(4));
            // The renamed first channel appears only after a fresh download of the swapped data.
            assertTrue("refreshed after 4 hours", AppRun.until(() -> "City Newsroom".equals(LiveCatalog.getInstance().getLiveChannelList(true).get(0).getName())));
        } finally {
            System.clearProperty("backend.data");
        }

        File old = new File(main.getCacheDir(), "channel_logo/old.png");
        old.getParentFile().mkdirs();
        old.createNewFile();
        // Backdated by 5 × 3600 × 1000 = 18,000,000 ms, so the cleanup on exit sees it as an old
        // file.
        old.setLastModified(System.currentTimeMillis() - 5 * 3600 * 1000L);
        // On the Live root with nothing pushed, back finishes the activity rather than popping.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(AppRun.until(() -> !old.exists()));
    }

    @Test
    public void sharedChannelOpensItsDetailWithoutBannerAndItsStreamStartIsCounted() throws Exception {
        long streams = hits("AndroidAppRunNXP");
        // The channel_id extra makes the start open that channel's detail screen at once, as a
        // shared link would.
        MainActivity main = AppRun.start(new Intent().putExtra("channel_id", "201")).get();
        assertFalse("no banner over a pushed screen", banner(main));
        assertTrue(AppRun.until(() -> hits("AndroidAppRunNXP") > streams));
    }

    @Test
    public void termsAcceptedAreRememberedAndTheSplashAdFollowsThem() throws Exception {
        long seen = AppRun.count("https://ad.example/impressions", "SLT-0001001");
        MainActivity main = AppRun.start(new Intent()).get();
        AlertDialog terms = terms();
        assertTrue(AppRun.message(terms).startsWith("Terms of use\n\n1. The service is for personal viewing only."));
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting stores tncPreference as true.
        assertTrue(new SettingPreference().getPreferenceBoolean(main, "tncPreference"));
        WebView ad = ReflectionHelpers.getStaticField(AdSplashDialog.class, "mWebView");
        assertTrue(AppRun.until(() -> shadowOf(ad).getLastLoadData() != null));
        // The ad HTML is loaded URL-encoded, so it is decoded before searching for the image URL.
        assertTrue(Uri.decode(shadowOf(ad).getLastLoadData().data).contains("https://ad.example/ad/splash.png"));
        // The ad page reports its image's size once it is in, as its script would.
        Object page = shadowOf(ad).getJavascriptInterface("Ad");
        // Calls the page's resizeWebView(160, 90) through the JavaScript interface named "Ad"; the
        // dialog shows only after this report.
        ReflectionHelpers.callInstanceMethod(page, "resizeWebView", ReflectionHelpers.ClassParameter.from(int.class, 160), ReflectionHelpers.ClassParameter.from(int.class, 90));
        ShadowLooper.idleMainLooper();
        assertTrue(AdSplashDialog.isShowingSplashDialog());
        assertTrue("its impression counted", AppRun.until(() -> AppRun.count("https://ad.example/impressions", "SLT-0001001") > seen));
        // The close button inside the dialog dismisses it.
        ReflectionHelpers.<android.app.Dialog>getStaticField(AdSplashDialog.class, "dialog").findViewById(com.obmemex.android.ad.R.id.btn_popupad_close).performClick();
        assertFalse(AdSplashDialog.isShowingSplashDialog());

        AppRun.start(new Intent());
        // The second start shows no new alert dialog, so the latest one is still the terms dialog
        // accepted above.
        assertSame("not asked again", terms, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedFetchShowsTheBundledTermsAndCancelCloses() throws Exception {
        // A null regex deletes pages.json from the data copy, so fetching the terms fails.
        AppRun.data("pages.json", null, null);
        try {
            MainActivity main = AppRun.start(new Intent()).get();
            AlertDialog terms = terms();
            InputStream bundled = main.getResources().openRawResource(R.raw.tnc);
            // The failed fetch falls back to the raw tnc resource, and the dialog shows its text
            // unchanged.
            assertEquals(new String(bundled.readAllBytes()), AppRun.message(terms));
            terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(main.isFinishing());
            // Cancel finishes the activity and leaves tncPreference unset, so the terms are asked
            // again on the next start.
            assertFalse(new SettingPreference().getPreferenceBoolean(main, "tncPreference"));
        } finally {
            System.clearProperty("backend.data");
        }
    }
}
