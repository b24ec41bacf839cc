/*
 * Robolectric tests that start the app from MainActivity and drive the service-notice and
 * related-apps web pages, pushed notification messages, and share links through to the screens
 * they open. The helpers stand in for the platform side: tab() taps a tab, page() and links() read
 * what a WebView loaded and the hrefs served there, load() acts out a page load, and started()
 * pops the next recorded activity start. State outlives a single test, so the tests reset it
 * themselves: the backend.data property is cleared after each test, noData() empties the catalogue
 * singletons, and the language and MainActivity's static flags are set back.
 */
package com.obmemex.HKTnowplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;

import com.obmemex.HKTnowplayer.fragment.FAQFragment;
import com.obmemex.HKTnowplayer.fragment.LiveDetailFragment;
import com.obmemex.HKTnowplayer.fragment.PlayerFragment;
import com.obmemex.HKTnowplayer.notification.MyShareBroadcastReceiver;
import com.obmemex.HKTnowplayer.notification.MyShareBroadcastReceiverActivity;
import com.obmemex.HKTnowplayer.notification.PushNotificationService;
import com.obmemex.HKTnowplayer.notification.UserSetting;
import com.obmemex.common.notification.NotificationDialogActivity;
import com.obmemex.common.notification.NotificationMessage;
import com.obmemex.common.notification.NotificationServiceSetting;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.util.LanguageHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Service notice and related apps pages, push in the app and share links (jobs A20–A23), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushSharePagesTest {

    /**
     * Tab items are found by the tag "TAB_ITEM_" plus the tab's name, so the name must match the
     * tab's configured name exactly, spaces included.
     */
    private static void tab(MainActivity main, String name) {
        main.findViewById(R.id.tab_bar).findViewWithTag("TAB_ITEM_" + name).performClick();
    }

    /** The page the WebView was asked to load, on whichever config host answered last. */
    private static String page(WebView web) {
        // Only the first match is removed, and only for these two hosts, leaving the path and
        // query; a URL on any other host comes back whole, and the exact-match assertions then
        // fail.
        return shadowOf(web).getLastLoadedUrl().replaceFirst("https://(mobile-api|player-service)\\.example", "");
    }

    /** The links, made absolute, of the page the stand-in serves where the WebView was sent. */
    private static List<String> links(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // Each double-quoted href is taken in document order, and the tests rely on that order
        // when they pick a link by index.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(AppRun.get(url));
        List<String> links = new ArrayList<String>();
        while (m.find()) {
            // URI.resolve makes relative hrefs absolute against the loaded page and drops that
            // page's query, so "tnc-en.txt" next to "notice.html?t=5" resolves to the same
            // directory with no query; absolute hrefs such as tel: links pass through unchanged.
            links.add(URI.create(url).resolve(m.group(1)).toString());
        }
        return links;
    }

    /** What the WebView does on loading a page: a history entry, then the client told it is finished. */
    private static void load(WebView web, String url) {
        // The entry is pushed before onPageFinished so the client sees the page already in
        // history, as a real load would leave it.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // If the client cleared the history in onPageFinished, the list is now empty; the URL is
        // pushed back so a current page remains for back navigation to compare against.
        if (web.copyBackForwardList().getSize() == 0) {
            shadowOf(web).pushEntryToHistory(url); // a cleared history keeps its current page
        }
    }

    private static Intent started() {
        // Each call consumes one start recorded by the application's shadow, in the order they
        // happened, and returns null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A new process: no catalogue loaded yet. */
    private static void noData() {
        // Setting the static "instance" fields to null makes the next use behave as in a fresh
        // process, so the share-link paths that must load data first are the ones run.
        ReflectionHelpers.setStaticField(LiveCatalog.class, "instance", null);
        ReflectionHelpers.setStaticField(ProgramHighlight.class, "instance", null);
    }

    @Test
    public void serviceNoticeTabLoadsTheNoticeDialsItsNumberAndBackWalksItsPagesBeforeLeaving() throws Exception {
        MainActivity main = AppRun.start(new Intent()).get();
        tab(main, "Service Notice");
        WebView web = AppRun.current(main).getView().findViewById(R.id.faqWebView);
        String start = shadowOf(web).getLastLoadedUrl();
        // The notice URL carries a "t" query of digits with an optional minus sign, so only its
        // shape is checked.
        assertTrue(start, page(web).matches("/p3/page/notice\\.html\\?t=-?\\d+"));
        List<String> links = links(web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first link is consumed by the client (true) and turned into an ACTION_DIAL intent
        // for the number in the link.
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(0)));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+85212345678", dial.getDataString());

        // The start page is put into history first, so a later back press has a page to return to.
        load(web, start);
        assertEquals(start.replaceFirst("notice.html.*", "tnc-en.txt"), links.get(1));
        // The text file is not intercepted; returning false leaves the WebView to load it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, links.get(1)));
        load(web, links.get(1));
        // The first back press walks the WebView history back to the notice page without leaving
        // FAQFragment; only the second finishes the activity.
        main.onBackPressed();
        assertTrue(AppRun.current(main) instanceof FAQFragment);
        assertEquals(start, web.getOriginalUrl());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void relatedAppsTabLinksStartTheInstalledAppElseItsFallbackElseTheStorePage() throws Exception {
        MainActivity main = AppRun.start(new Intent()).get();
        tab(main, "RelatedApp");
        WebView web = AppRun.current(main).getView().findViewById(R.id.familyAppWebView);
        assertEquals("/p3/page/apps-en.html", page(web));
        List<String> links = links(web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        ComponentName guide = new ComponentName("com.example.tvguide", "com.example.tvguide.Home");
        // Registering an activity with a MAIN/LAUNCHER filter makes the package launchable, which
        // is what the first link needs to start the app itself.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(guide);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(guide, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(0)));
        assertEquals(guide, started().getComponent());
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(1)));
        assertEquals("https://store.example/apps/scores", started().getDataString());
        // The third link's app is not installed and no activity handles the market scheme yet, so
        // the client returns false.
        assertFalse("no fallback and no store: left to the page", client.shouldOverrideUrlLoading(web, links.get(2)));
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market"));
        // Once an activity handles the market scheme with VIEW/DEFAULT, the same link is sent to
        // the store details page for the app's id.
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(2)));
        assertEquals("market://details?id=com.example.weather", started().getDataString());
    }

    /**
     * With a null scheme no data scheme is added, so the filter matches intents that carry no
     * data, as a launcher start does.
     */
    private static IntentFilter filter(String action, String category, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    @Test
    public void withoutTheirTabsBothPagesOpenFromSettingsRowsInTheAppLanguage() throws Exception {
        AppRun.data("app.json", "\"RelatedApp\", \"Service Notice\", ", "");
        // The static flags are set back to the values a new process would start with, so the
        // settings rows are shown again under the reduced config.
        MainActivity.relatedApp = MainActivity.serviceNotice = true; // a new process
        // The finally block restores English and the default data, because the other tests assert
        // English texts.
        LanguageHelper.setCurrentLanguage("zh");
        try {
            MainActivity main = AppRun.start(new Intent()).get();
            Fragment settings = AppRun.settings(main);
            settings.getView().findViewById(R.id.FAQTextView).performClick();
            WebView web = AppRun.current(main).getView().findViewById(R.id.faqWebView);
            assertTrue(page(web).startsWith("/p3/page/notice-zh.html?t="));
            main.onBackPressed();
            assertSame(settings, AppRun.current(main));
            // The next row is tapped only once the latest dialog has closed, so the second click
            // is not taken by a dialog still on screen.
            assertTrue(AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
            settings.getView().findViewById(R.id.nowFamilyTextView).performClick();
            web = AppRun.current(main).getView().findViewById(R.id.familyAppWebView);
            assertEquals("/p3/page/apps-zh.html", page(web));
        } finally {
            System.clearProperty("backend.data");
            LanguageHelper.setCurrentLanguage("en");
        }
    }

    /** Opens the dialog activity started for the message, among the started ones. */
    @SuppressWarnings("unchecked")
    private static AlertDialog dialog(List<Intent> started, String text) {
        // A start matches when it is for NotificationDialogActivity and the first message in its
        // "messageList" extra has exactly the given content; null is returned when none matches.
        for (Intent i : started) {
            if (i.getComponent().getClassName().equals(NotificationDialogActivity.class.getName())
                    && text.equals(((ArrayList<NotificationMessage>) i.getSerializableExtra("messageList")).get(0).getContent())) {
                // Setting up the activity shows its alert, so the latest dialog is the one for
                // this message.
                Robolectric.buildActivity(NotificationDialogActivity.class, i).setup();
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        return null;
    }

    @After
    public void standardData() {
        System.clearProperty("backend.data");
    }

    @Test
    public void pushedMessagesReachTheBarAndDialogViewOpensTheAppCancelClosesAndTheSwitchIsKept() throws Exception {
        MainActivity main = AppRun.start(new Intent()).get();
        // The service the application started polled and set its alarm; the alarm starts it again.
        Intent poll = shadowOf(shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(PushNotificationService.class.getName(), poll.getComponent().getClassName());
        // Only the two returned texts are used, to match the bar entries and the dialogs to their
        // messages.
        String[] pushed = AppRun.pushed("View me", 3, "Cancel me", 3);
        String view = pushed[0], cancel = pushed[1];
        // The service is built with the alarm's own intent, so it runs as the alarm would start
        // it.
        ServiceController<PushNotificationService> service = Robolectric.buildService(PushNotificationService.class, poll).create().startCommand(0, 2);
        assertTrue(AppRun.until(() -> AppRun.bar(view) != null && AppRun.bar(cancel) != null));
        assertEquals(SplashActivity.class.getName(), shadowOf(AppRun.bar(view).contentIntent).getSavedIntent().getComponent().getClassName());
        List<Intent> dialogs = new ArrayList<Intent>();
        // All queued starts are drained into a list because dialog() picks each dialog by its
        // text, whatever order they were started in.
        for (Intent i; (i = started()) != null;) {
            dialogs.add(i);
        }
        AlertDialog first = dialog(dialogs, view), second = dialog(dialogs, cancel);
        // The positive button only closes its dialog: the other dialog stays up and nothing is
        // started.
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());
        assertTrue(first.isShowing());
        assertNull(started());
        // The negative button on the other dialog clears its bar entry and opens SplashActivity
        // with the viewNotification flag set.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());
        assertNull("bar entry cleared", AppRun.bar(view));
        Intent opened = started();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("viewNotification", false));

        CompoundButton push = AppRun.settings(main).getView().findViewById(R.id.pushAlertSwitch);
        assertTrue(push.isChecked());
        // Turning the switch off is stored in UserSetting; the next start of the running service
        // then leaves the watchdog off, so it does not poll.
        push.performClick();
        assertFalse(new UserSetting(main).isPushAlertOn());
        service.startCommand(0, 3);
        assertFalse("the running service's next start does not poll", NotificationServiceSetting.getWatchdogOnOff());
    }

    private static Fragment hosted(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the started activity is not a FragmentActivity,
        // so only those can be hosted here.
        Class<? extends android.support.v4.app.FragmentActivity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.support.v4.app.FragmentActivity.class);
        // The fragment is read from player_container after setup, so it exists only if the
        // activity added it there while being created.
        return Robolectric.buildActivity(type, intent).setup().get().getSupportFragmentManager().findFragmentById(R.id.player_container);
    }

    @Test
    public void shareLinksOpenKnownIdsAtOnceAndUnknownOnesAfterLoading() throws Exception {
        Intent live = new Intent(Intent.ACTION_VIEW, Uri.parse("hktnowplayer://share?type=live&pid=101"));
        Intent episode = new Intent(Intent.ACTION_VIEW, Uri.parse("hktnowplayer://share?type=svod&pid=E1001"));
        // The manifest must send share links to MyShareBroadcastReceiverActivity.
        assertEquals(MyShareBroadcastReceiverActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(live, 0).activityInfo.name);
        noData();
        // With no data loaded, the link goes through SplashActivity; once MainActivity has loaded,
        // it shows the live detail for channel 101.
        Robolectric.buildActivity(MyShareBroadcastReceiverActivity.class, live).setup();
        MainActivity main = AppRun.start(AppRun.started(SplashActivity.class)).get();
        assertTrue(AppRun.until(() -> AppRun.current(main) instanceof LiveDetailFragment));
        assertEquals("101", AppRun.current(main).getArguments().getString("channel_id"));
        Robolectric.buildActivity(MyShareBroadcastReceiverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("hktnowplayer://share?type=live&pid=999"))).setup();
        // An id that is unknown even after loading gives a plain start with no channel_id.
        assertNull("unknown after loading: a plain start", AppRun.start(AppRun.started(SplashActivity.class)).get().getIntent().getStringExtra("channel_id"));

        // With the data already loaded, known ids go straight to MainActivity with channel_id or
        // episode_id set.
        Robolectric.buildActivity(MyShareBroadcastReceiverActivity.class, live).setup();
        assertEquals("101", AppRun.started(MainActivity.class).getStringExtra("channel_id"));
        Robolectric.buildActivity(MyShareBroadcastReceiverActivity.class, episode).setup();
        assertEquals("E1001", AppRun.started(MainActivity.class).getStringExtra("episode_id"));

        // The receiver opens a live link in ShareChannelPlayerActivity hosting LiveDetailFragment.
        new MyShareBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), live);
        Fragment channel = hosted(AppRun.started(ShareChannelPlayerActivity.class));
        assertTrue(channel instanceof LiveDetailFragment);
        assertEquals("101", channel.getArguments().getString("channel_id"));
        // Even with the data cleared, the episode link reaches ProgramHighlightPlayerActivity,
        // with the episode's category id in its arguments.
        noData();
        new MyShareBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), episode);
        Fragment player = hosted(AppRun.started(ProgramHighlightPlayerActivity.class));
        assertTrue(player instanceof PlayerFragment);
        assertEquals("S100", player.getArguments().getString("category_id"));
        // A live link with no pid is sent to SplashActivity.
        new MyShareBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_VIEW, Uri.parse("hktnowplayer://share?type=live")));
        AppRun.started(SplashActivity.class);
    }
}
